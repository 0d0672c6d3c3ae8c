/*
 * Shows the forgot-password success layout. Its one button reports a negative click with a null
 * bundle to the NoticeDialogListener that onAttach takes from the host activity.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.teltenix.joiselfcare.R

class DialogForgetSuccess : BaseDialogFragment() {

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
        mView = inflater.inflate(R.layout.dialog_success_forgot_password, container, false)
        // Must follow the inflate, since clickEvents finds the button through mView.
        clickEvents()
        return mView
    }

    private fun clickEvents() {
        // The handler only forwards a negative click, and any closing or navigation is left to the
        // listener.
        mView.findViewById<AppCompatButton>(R.id.fForgetSucess_btn_sendEmail).setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
    }
}
