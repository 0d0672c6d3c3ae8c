/*
 * Holds four mutable on/off flags and an optional, nullable language name.
 */
package com.teltenix.joiselfcare.model.sharedpref

data class DrawerSettings(
    var isGeoLocation: Boolean,
    var isPushNotification: Boolean,
    var isTouchId: Boolean,
    var isFaceId: Boolean,
    var languageName: String?
)
