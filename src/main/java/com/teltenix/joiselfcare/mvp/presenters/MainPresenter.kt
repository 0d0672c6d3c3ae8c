/*
 * Requests URLs through a lazily created controller and relays results posted on EventBus to the
 * view. getUrls shows the loader after handing off the request. The two @Subscribe handlers then
 * forward either a MessageEvent or a nullable MainResponse to the view, and neither handler calls
 * hideLoader.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.MainController
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.mvp.views.MainView

import org.greenrobot.eventbus.Subscribe

class MainPresenter(private val aMainView: MainView) : BasePresenter() {
    private val mMainController: MainController by lazy { MainController() }

    fun getUrls(aMainRequest: MainRequest) {
        mMainController.getUrls(aMainRequest)
        aMainView.showLoader()
    }

    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aMainView.onMainResponseFailure(aMessageEvent)
    }

    @Subscribe
    fun onMainResponseEvent(aMainResponse: MainResponse?) {
        aMainView.onMainResponseSuccess(aMainResponse)
    }
}
