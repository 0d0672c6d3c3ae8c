/*
 * Empty controller that only inherits the REST caller and event bus.
 */
package com.teltenix.joiselfcare.domain.controllers

class SplashController : BaseController()
