/*
 * Base class that, on each construction, takes the nullable REST caller and the event bus from the
 * ModelApp singleton for subclasses to use.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.ModelApp
import com.teltenix.joiselfcare.model.rest.RestWebCaller
import org.greenrobot.eventbus.EventBus

open class BaseController {

    var mRestWebCaller: RestWebCaller? = ModelApp.modelAppInstance.getRestWebCaller()
    var mEventBus: EventBus = ModelApp.modelAppInstance.getEventBus()

}
