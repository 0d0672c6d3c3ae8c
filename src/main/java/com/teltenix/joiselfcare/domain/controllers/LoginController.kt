/*
 * Forwards login and forgot-password requests to the inherited REST caller, together with the
 * inherited event bus; when the caller is null, each request is dropped without any error.
 */
package com.teltenix.joiselfcare.domain.controllers

import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest

class LoginController : BaseController() {

    fun createUserLogin(aLoginRequest: LoginRequest){
        mRestWebCaller?.createUserLogin(aLoginRequest, mEventBus)
    }

    fun userForgotPassword(aForgetPasswordRequest: ForgetPasswordRequest){
        mRestWebCaller?.userForgotPassword(aForgetPasswordRequest, mEventBus)
    }

}
