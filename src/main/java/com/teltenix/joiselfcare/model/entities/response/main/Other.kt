/*
 * Gson model of the "other" object inside ResponseJSON, mapping the JSON keys FAQ and
 * need_activation onto Kotlin properties.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Keys missing from the JSON leave their properties null.
 */
data class Other(

	@field:SerializedName("FAQ")
	@field:Expose
	var faq: String? = null,

	@field:SerializedName("rootURL")
	@field:Expose
	var rootURL: String? = null,

	@field:SerializedName("need_activation")
	@field:Expose
	var need_activation: Boolean? = null

):Serializable
