/*
 * Shows a no-internet notice with a single button. onAttach requires the host activity to
 * implement NoticeDialogListener, and onCreateView inflates the layout before clickEvents wires
 * the button.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.teltenix.joiselfcare.R

class DialogNoInternet : BaseDialogFragment() {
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
        mView = inflater.inflate(R.layout.dialog_nointernet, container, false)
        clickEvents()
        return mView
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.fDialog_btn_understood)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Pressing the button reports a negative click with no arguments, and the host
                    // decides what happens next.
                    mDialogListener.onDialogNegativeClick(this@DialogNoInternet, null)
                }
            })
    }
}
