/*
 * Drives a login screen through a controller and EventBus callbacks. createLogin and
 * userForgotPassword hand a request to the controller and then show the view's loader. The
 * matching @Subscribe handler later passes the login, forgot-password or MessageEvent result to
 * the view and hides the loader. Handlers run only when EventBus delivers a matching posted event
 * to this presenter.
 */
package com.teltenix.joiselfcare.mvp.presenters

import com.teltenix.joiselfcare.domain.controllers.LoginController
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse
import com.teltenix.joiselfcare.mvp.views.LoginView

import org.greenrobot.eventbus.Subscribe

class LoginPresenter(private val aLoginView: LoginView) : BasePresenter() {
    /**
     * Built on first use, so a presenter that never sends a request never creates a controller.
     */
    private val mLoginController: LoginController by lazy { LoginController() }

    fun createLogin(aLoginRequest: LoginRequest) {
        mLoginController.createUserLogin(aLoginRequest)
        aLoginView.showLoader()
    }

    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest) {
        mLoginController.userForgotPassword(aForgetPasswordRequest)
        aLoginView.showLoader()
    }

    @Subscribe
    fun onLoginResponse(aLoginResponse: LoginResponse) {
        aLoginView.onUserLoginSuccess(aLoginResponse)
        aLoginView.hideLoader()
    }

    /**
     * Any MessageEvent delivered here, from login or forgot-password alike, reaches the view as a
     * login failure.
     */
    @Subscribe
    fun onMessageEvent(aMessageEvent: MessageEvent) {
        aLoginView.onUserLoginFailure(aMessageEvent)
        aLoginView.hideLoader()
    }

    @Subscribe
    fun onForgetPasswordResponse(aForgotPasswordResponse: ForgetPasswordResponse) {
        aLoginView.onForgotPasswordSuccess(aForgotPasswordResponse)
        aLoginView.hideLoader()
    }
}
