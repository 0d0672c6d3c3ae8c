/*
 * Forwards a MainRequest to the REST caller's video fetch with the event bus; skipped when the
 * caller is null.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.entities.request.main.MainRequest

class VideoController : BaseController(){

    fun getVideos(aMainRequest: MainRequest){
        mRestWebCaller?.getAllVideos(aMainRequest, mEventBus)
    }

}
