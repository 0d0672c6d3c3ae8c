package com.teltenix.joiselfcare.model.entities.response.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * statusCode is read as text; any missing key leaves its field null.
 */
data class ForgetPasswordResponse(

    @SerializedName("message")
    @Expose
    var message: String? = null,

    @SerializedName("statusCode")
    @Expose
    var statusCode: String? = null

)
