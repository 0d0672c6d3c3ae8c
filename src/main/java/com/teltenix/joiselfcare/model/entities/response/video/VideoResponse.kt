/*
 * Gson model of the video reply: message and status code as strings plus the nested payload, each
 * left null when absent from the JSON.
 */
package com.teltenix.joiselfcare.model.entities.response.video

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class VideoResponse(
        @SerializedName("message")
        @Expose
        var message: String? = null,
        @SerializedName("statusCode")
        @Expose
        var statusCode: String? = null,
        @SerializedName("responseJSON")
        @Expose
        var responseJSON: ResponseJSON? = null)
