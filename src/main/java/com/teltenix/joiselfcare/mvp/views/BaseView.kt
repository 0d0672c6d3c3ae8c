package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.framework.mvp.views.MvpView

/**
 * Base view to all the views.
 */
interface BaseView : MvpView
