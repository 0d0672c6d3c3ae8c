/*
 * Gson model of one element in ResponseJSON's subscription list, stored as five nullable strings.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Subscription(

	@field:SerializedName("status")
	@field:Expose
	var status: String? = null,

	@field:SerializedName("number")
	@field:Expose
	var number: String? = null,

	@field:SerializedName("usage")
	@field:Expose
	var usage: String? = null,

	@field:SerializedName("history")
	@field:Expose
	var history: String? = null,

	@field:SerializedName("service")
	@field:Expose
	var service: String? = null

):Serializable
