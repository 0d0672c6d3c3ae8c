package com.teltenix.joiselfcare.mvp.views

import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.forgotpassword.ForgetPasswordResponse
import com.teltenix.joiselfcare.model.entities.response.login.LoginResponse

/**
 * view interface for Login
 * In this interface,we write void method for success or fail
 * callback functionality.
 */
interface LoginView : BaseView {

    /**
     * void method of success login response
     *
     * @param aLoginResponse LoginResponse
     */
    fun onUserLoginSuccess(aLoginResponse: LoginResponse)

    /**
    * void method of login response fail
     *
     * @param aMessageEvent MessageEvent
     */
    fun onUserLoginFailure(aMessageEvent: MessageEvent)

    /**
     * on forget password success this method will be called
     *
     * @param aForgotPasswordResponse ForgotPasswordResponse
     */
    fun onForgotPasswordSuccess(aForgotPasswordResponse: ForgetPasswordResponse)
}
