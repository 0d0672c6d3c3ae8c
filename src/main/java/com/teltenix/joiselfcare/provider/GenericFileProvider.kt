/*
 * Subclasses FileProvider unchanged, adding no behaviour of its own.
 */
package com.teltenix.joiselfcare.provider

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider()
