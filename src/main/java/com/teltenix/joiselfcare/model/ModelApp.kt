/*
 * Application subclass that stores itself statically in onCreate for access via modelAppInstance,
 * which throws if read before onCreate runs.
 */
package com.teltenix.joiselfcare.model

import com.teltenix.joiselfcare.framework.BaseApplication
import com.teltenix.joiselfcare.model.rest.RestWebCaller

import org.greenrobot.eventbus.EventBus

open class ModelApp : BaseApplication() {

    companion object {
        lateinit var mModelApp: ModelApp

        val modelAppInstance: ModelApp
            get() = mModelApp
    }

    override fun onCreate() {
        super.onCreate()
        mModelApp = this
    }

    fun getEventBus(): EventBus {
        return EventBus.getDefault()
    }

    fun getRestWebCaller(): RestWebCaller? {
        // Builds a new caller on every call, never null.
        return RestWebCaller()
    }
}
