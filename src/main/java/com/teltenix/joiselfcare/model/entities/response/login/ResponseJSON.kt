package com.teltenix.joiselfcare.model.entities.response.login

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user; saved as JSON under "login_credentials".
 */
data class ResponseJSON(

    @SerializedName("id")
    @Expose
    var id: String? = null,

    @SerializedName("username")
    @Expose
    var username: String? = null,

    @SerializedName("email")
    @Expose
    var email: String? = null

)
