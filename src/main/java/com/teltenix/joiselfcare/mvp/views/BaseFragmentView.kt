package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.framework.mvp.views.MvpView

/**
 * Base view interface to be implemented by all views.
 */
interface BaseFragmentView : MvpView
