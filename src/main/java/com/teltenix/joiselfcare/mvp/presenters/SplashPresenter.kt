/*
 * Keeps a splash view reference but adds no requests or event handlers.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.mvp.views.SplashView

class SplashPresenter(private val aSplashView: SplashView) : BasePresenter() {
}
