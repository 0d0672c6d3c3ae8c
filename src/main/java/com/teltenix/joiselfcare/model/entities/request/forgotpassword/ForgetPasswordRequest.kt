/*
 * Serializable body holding a token and username, which Gson maps to the JSON keys token and
 * Username, capitalised.
 */
package com.teltenix.joiselfcare.model.entities.request.forgotpassword

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ForgetPasswordRequest(

    @Expose
    @SerializedName("token")
    var token: String?,

    @Expose
    @SerializedName("Username")
    var username: String?

) : Serializable
