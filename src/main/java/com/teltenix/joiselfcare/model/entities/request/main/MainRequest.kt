/*
 * Gson maps these two nullable text fields to the JSON keys "option" and "task".
 */
package com.teltenix.joiselfcare.model.entities.request.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MainRequest(

    @Expose
    @SerializedName("option")
    var option: String?,

    @Expose
    @SerializedName("task")
    var task: String?

)
