/*
 * Provides a base dialog with no title bar and a transparent window background, so only the
 * subclass's layout is drawn. Subclasses report button clicks through mDialogListener.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import androidx.fragment.app.DialogFragment

open class BaseDialogFragment : DialogFragment() {
    /**
     * This must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var mDialogListener : NoticeDialogListener

    override fun onStart() {
        super.onStart()

        // The window is set up in onStart, after the dialog has been created. The !! throws if the
        // dialog has no window.
        dialog?.let { it.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // The title must be removed right after creation, before any content is added.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    /* Receives the dialog's button events.
     * Each method passes the DialogFragment in case the host needs to query it. */
    interface NoticeDialogListener {
        fun onDialogNegativeClick(aDialog: DialogFragment,aBundle: Bundle?)
        fun onDialogPositiveClick(aDialog: DialogFragment,aBundle: Bundle?)
    }
}
