/*
 * Login request body of six nullable fields, each defaulting to null, so callers can fill in only
 * some.
 */
package com.teltenix.joiselfcare.model.entities.request.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson writes each field under its annotated key, so password is sent as pass and loginType as
 * login_type.
 */
data class LoginRequest (

    @Expose
    @SerializedName("username")
    var username: String?=null,

    @Expose
    @SerializedName("pass")
    var password: String?=null,

    @Expose
    @SerializedName("token")
    var token: String?=null,

    @Expose
    @SerializedName("login_type")
    var loginType: Int?=null,

    @Expose
    @SerializedName("social_user_id")
    var socialUserId: String?=null,

    @Expose
    @SerializedName("device_token")
    var deviceToken: String?=null

)
