/*
 * Inflates the server-down dialog and passes its single button's click to the hosting activity.
 * The host must implement NoticeDialogListener, because onAttach casts the context to that type.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.teltenix.joiselfcare.R

/**
 * Tells the user the service did not answer. Its only action is to acknowledge and close.
 */
class DialogServerDownError : BaseDialogFragment() {
    private lateinit var mView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a NoticeDialogListener fails here with a ClassCastException, before
        // any view has been made.
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_server_down, container, false)
        mView.findViewById<AppCompatButton>(R.id.fDialogServerDown_btn_understood).setOnClickListener {
            // The click is reported as a negative answer with no extra data, and the listener
            // decides what follows.
            mDialogListener.onDialogNegativeClick(this, null)
        }
        return mView
    }
}
