/*
 * Two-method presenter contract for subscribing to and unsubscribing from a bus.
 */
package com.teltenix.joiselfcare.framework.mvp.presenters

interface Presenter {
    fun registerBus()
    fun unRegisterBus()
}
