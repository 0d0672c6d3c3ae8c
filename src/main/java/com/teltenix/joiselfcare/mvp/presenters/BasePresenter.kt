package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.framework.mvp.presenters.Presenter
import com.teltenix.joiselfcare.model.ModelApp

/**
 * Puts the presenter on the app's event bus, so its @Subscribe handlers receive the responses that
 * the controllers post.
 */
open class BasePresenter : Presenter {

    override fun registerBus() {
        val eventBus = ModelApp.modelAppInstance.getEventBus()
        if (!eventBus.isRegistered(this)) eventBus.register(this)
    }

    override fun unRegisterBus() {
        ModelApp.modelAppInstance.getEventBus().unregister(this)
    }
}
