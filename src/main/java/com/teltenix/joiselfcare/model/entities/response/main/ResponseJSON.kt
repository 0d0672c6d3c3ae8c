/*
 * Gson model grouping the other, selfcare and subscription sections; subscription is read from a
 * JSON array.
 */
package com.teltenix.joiselfcare.model.entities.response.main

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable, as do Other, Selfcare and Subscription.
 */
data class ResponseJSON(

	@field:SerializedName("other")
	@field:Expose
	var other: Other? = null,

	@field:SerializedName("selfcare")
	@field:Expose
	var selfcare: Selfcare? = null,

	@field:SerializedName("subscription")
	@field:Expose
	var subscription: List<Subscription>? = null

):Serializable
