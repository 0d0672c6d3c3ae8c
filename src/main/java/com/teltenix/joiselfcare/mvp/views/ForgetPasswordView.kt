package com.teltenix.joiselfcare.mvp.views

/**
 * Interface to be implemented by forget password views.
 */
interface ForgetPasswordView : BaseView
