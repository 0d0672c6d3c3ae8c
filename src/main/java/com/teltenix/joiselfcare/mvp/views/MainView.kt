/*
 * Receives a possibly null main response on success, or a message event on failure.
 */
package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse

interface MainView : BaseView {
    fun onMainResponseSuccess(aMainResponse: MainResponse?)
    fun onMainResponseFailure(aMessageEvent: MessageEvent)
}
