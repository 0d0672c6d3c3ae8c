/*
 * Fetches videos through a lazily created controller and reports the outcome to the view.
 * getVideos passes the MainRequest on and shows the loader. EventBus then delivers either a
 * VideoResponse or a MessageEvent to a @Subscribe handler, which forwards it to the view.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.VideoController
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.video.VideoResponse
import com.teltenix.joiselfcare.mvp.views.VideoView

import org.greenrobot.eventbus.Subscribe

class VideoPresenter(private val aVideoView: VideoView) : BasePresenter() {
    private val mVideoController: VideoController by lazy { VideoController() }

    fun getVideos(aMainRequest: MainRequest) {
        mVideoController.getVideos(aMainRequest)
        aVideoView.showLoader()
    }

    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aVideoView.onVideoResponseFailure(aMessageEvent)
        // Hiding the loader in both handlers ends the loading state whether the request succeeds
        // or fails.
        aVideoView.hideLoader()
    }

    @Subscribe
    fun onVideoResponseEvent(aVideoResponse: VideoResponse) {
        aVideoView.onVideoResponseSuccess(aVideoResponse)
        aVideoView.hideLoader()
    }
}
