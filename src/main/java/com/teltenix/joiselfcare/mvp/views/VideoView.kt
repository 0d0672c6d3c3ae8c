/*
 * Receives a possibly null video response on success, or a message event when the video request
 * fails.
 */
package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse

interface VideoView : BaseView {
    fun onVideoResponseSuccess(aVideoResponse: VideoResponse?)
    fun onVideoResponseFailure(aMessageEvent: MessageEvent)
}
