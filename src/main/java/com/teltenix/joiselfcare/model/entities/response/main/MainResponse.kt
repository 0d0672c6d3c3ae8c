/*
 * Gson model of the top-level reply, holding message and statusCode strings and a nested
 * ResponseJSON.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike its nested types, this class is not Serializable.
 */
data class MainResponse(

	@field:SerializedName("message")
	@field:Expose
	var message: String? = null,

	@field:SerializedName("statusCode")
	@field:Expose
	var statusCode: String? = null,

	@field:SerializedName("responseJSON")
	@field:Expose
	var responseJSON: ResponseJSON? = null

)
