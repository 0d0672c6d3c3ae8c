/*
 * View contract with two methods that show and hide a loading indicator.
 */
package com.teltenix.joiselfcare.framework.mvp.views

interface MvpView {
    fun showLoader()
    fun hideLoader()
}
