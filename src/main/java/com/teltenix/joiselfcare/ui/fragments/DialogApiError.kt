/*
 * Shows an API error message passed in the arguments and closes out the error when the user
 * confirms. onCreateView sets the message right after inflation and then wires the button. That
 * button hides the host's loader and reports a negative click, with no bundle, to the listener
 * taken from the host in onAttach.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity

class DialogApiError : BaseDialogFragment() {

    private lateinit var mView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_api_error, container, false)
        setErrorMessage()
        clickEvents()
        return mView
    }

    private fun setErrorMessage() {
        // With no arguments or no such key this is null, and the text view then shows nothing.
        val errorMessage = arguments?.getString(Constants.BundleKeys.MESSAGE_ACTIVITY_FRAGMENT)
        mView.findViewById<AppCompatTextView>(R.id.aCustomDialogApiError_message).text = errorMessage
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.fDialogApiError_btn_understood).setOnClickListener {
            // After detach activity is null and only the loader step is skipped; otherwise the
            // host must be an AppBaseActivity or the cast throws.
            if (activity != null)
                (activity as AppBaseActivity).hideLoader()

            // The listener gets a null bundle, so it can only act on which dialog sent the click.
            mDialogListener.onDialogNegativeClick(this, null)
        }
    }
}
