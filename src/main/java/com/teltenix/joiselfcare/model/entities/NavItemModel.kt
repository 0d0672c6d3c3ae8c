/*
 * Holds a fragment class, a tag and optional Bundle arguments.
 */
package com.teltenix.joiselfcare.model.entities

import android.os.Bundle

data class NavItemModel(
    var aFragment: Class<*>,
    var aTag: String,
    var aBundle: Bundle?
)
