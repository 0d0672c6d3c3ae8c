/*
 * Data class pairing a non-null user name and email, both mutable.
 */
package com.teltenix.joiselfcare.model.thirdpartyapi.response

data class GoogleOrFbResponse(
    var userName: String,
    var email: String
)
