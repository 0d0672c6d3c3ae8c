package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * statusCode is read as a number; any missing key leaves its field null.
 */
data class LoginResponse(

    @SerializedName("statusCode")
    @Expose
    var statusCode: Int? = null,

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("responseJSON")
    @Expose
    var responseJSON: ResponseJSON? = null

)
