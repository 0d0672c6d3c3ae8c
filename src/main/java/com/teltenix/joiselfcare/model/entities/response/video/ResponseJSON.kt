/*
 * Gson model for the video payload: titles and URLs as two separate nullable lists, Serializable
 * as one object.
 */
package com.teltenix.joiselfcare.model.entities.response.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ResponseJSON(
        @SerializedName("title")
        @Expose
        var title: List<String>? = null,
        @SerializedName("url")
        @Expose
        var url: List<String>? = null) : Serializable
