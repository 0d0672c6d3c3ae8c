/*
 * Confirms a PIN operation, picking its title and message from the string stored under
 * OPERATION_ADD_OR_EDIT. ChangePinHomeFragment sends "Removed"; "Added" and "Updated" are also
 * recognised. The close icon reports a negative click to the host's NoticeDialogListener. The OK
 * button instead calls the host activity's onBackPressed.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants

class DialogChangePinSuccess : BaseDialogFragment() {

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
        mView = inflater.inflate(R.layout.dialog_changepin_success, container, false)
        // Texts are set before listeners are wired, both on the freshly inflated mView.
        getOperationPerformed()
        clickEvents()
        return mView
    }

    private fun getOperationPerformed() {
        // Without arguments op is null and none of the branches below match.
        val op =  arguments?.getString(Constants.BundleKeys.OPERATION_ADD_OR_EDIT)

        // The comparisons are exact and case-sensitive: "removed" or null matches nothing and
        // leaves the layout's own texts. "Added" and "Updated" share the thank-you title and
        // differ only in the message.
        if (op == "Added") {
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_title).text = activity?.getText(R.string.thank_you)
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_message).text = activity?.getText(
                R.string.message_pin_add_success)

        } else if (op == "Updated") {
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_title).text = activity?.getText(R.string.thank_you)
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_message).text = activity?.getText(
                R.string.message_pin_change_success)

        } else if (op == "Removed") {
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_title).text = activity?.getText(R.string.passcode_removed)
            mView.findViewById<AppCompatTextView>(R.id.aPinSuccess_message).text = activity?.getText(
                R.string.message_pin_remove_success)
        }
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatImageView>(R.id.aPinSuccess_img_close).setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }

        mView.findViewById<AppCompatButton>(R.id.aPinSuccess_btn_ok).setOnClickListener {
            // OK goes through the host's back handling rather than the listener, unlike the close
            // icon.
            activity!!.onBackPressed()
        }
    }
}
