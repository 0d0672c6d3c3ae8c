package com.teltenix.joiselfcare.mvp.views

/**
 * Interface to be implemented by splash views.
 */
interface SplashView : BaseView
