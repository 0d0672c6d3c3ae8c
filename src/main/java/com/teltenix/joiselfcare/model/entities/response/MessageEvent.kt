package com.teltenix.joiselfcare.model.entities.response

/**
 * Posted on the event bus when a request brings no usable answer.
 */
data class MessageEvent(var message: String)
