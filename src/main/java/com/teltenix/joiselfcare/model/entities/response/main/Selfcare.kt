/*
 * Gson model of the selfcare section: six nullable strings, each bound by SerializedName, with the
 * JSON key Activation mapped to the lowercase activation property.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Because every parameter has a default, the class gets a no-argument constructor.
 */
data class Selfcare(

	@field:SerializedName("history")
	@field:Expose
	var history: String? = null,

	@field:SerializedName("usage")
	@field:Expose
	var usage: String? = null,

	@field:SerializedName("Activation")
	@field:Expose
	var activation: String? = null,

	@field:SerializedName("service")
	@field:Expose
	var service: String? = null,

	@field:SerializedName("personalinfo")
	@field:Expose
	var personalinfo: String? = null,

	@field:SerializedName("invoice")
	@field:Expose
	var invoice: String? = null

):Serializable
