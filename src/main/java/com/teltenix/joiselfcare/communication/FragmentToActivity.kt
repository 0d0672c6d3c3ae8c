/*
 * Callback interface that passes an optional Bundle and an optional DialogFragment to its
 * implementer.
 */
package com.teltenix.joiselfcare.communication

import android.os.Bundle
import androidx.fragment.app.DialogFragment

interface FragmentToActivity{
    fun  notifyActivity(aBundle: Bundle?, aDialogFragment: DialogFragment?);
}
