/*
 * Single-method callback interface through which a caller requests a change to an integer page.
 */
package com.teltenix.joiselfcare.communication

interface Communicator {
    fun changePage(aPage: Int)
}
