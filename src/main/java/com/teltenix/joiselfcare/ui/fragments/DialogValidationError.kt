/*
 * Shows a validation error message passed in through the fragment arguments, with one button to
 * acknowledge it. onAttach takes the host as listener, and onCreateView inflates the layout, fills
 * in the message and then wires the button.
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

class DialogValidationError : BaseDialogFragment() {
    private lateinit var mView: View

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_validation_error, container, false)
        // The message is read from the arguments every time the view is created, so it is shown
        // again after a recreation.
        setErrorMessage()
        clickEvents()
        return mView
    }

    private fun setErrorMessage() {
        // With no arguments or no VALIDATION_MESSAGE key this yields null, and the text view then
        // shows empty text.
        val message = arguments?.getString(Constants.BundleKeys.VALIDATION_MESSAGE)
        mView.findViewById<AppCompatTextView>(R.id.aCustomDialogValidation_message).text = message
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.fDialogValidation_btn_understood)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Acknowledging the error reports a negative click with no arguments.
                    mDialogListener.onDialogNegativeClick(this@DialogValidationError, null)
                }
            })
    }
}
