/*
 * Single-method callback interface that hands an integer page value to its implementer.
 */
package com.teltenix.joiselfcare.communication

interface ActivityToFragment{
     fun notifyFragmentToChangePage(aPage: Int)
}
