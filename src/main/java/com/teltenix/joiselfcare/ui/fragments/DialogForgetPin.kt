/*
 * A forgotten-PIN dialog with a login button and two ways to dismiss it. Login reports a positive
 * click whose bundle holds 14 under MOVE_TO_LOGIN. The cancel button and the close icon both
 * report a negative click with no bundle. The listener is the host activity, cast in onAttach.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants

class DialogForgetPin : BaseDialogFragment() {

    private lateinit var mView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dialog_forget_pin, container, false)
        clickEvents()
        return mView
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.aForgetPin_btn_login).setOnClickListener {
            val bundle = Bundle()
            // The value 14 is passed unchanged; the receiver reads it under MOVE_TO_LOGIN.
            bundle.putInt(Constants.BundleKeys.MOVE_TO_LOGIN, 14)
            mDialogListener.onDialogPositiveClick(this, bundle)
        }

        // Cancel and the close icon send the same callback, so the host cannot tell which one was
        // used.
        mView.findViewById<AppCompatButton>(R.id.aForgetPin_btn_cancel).setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }

        mView.findViewById<AppCompatImageView>(R.id.aForgetPin_img_close).setOnClickListener {
            mDialogListener.onDialogNegativeClick(this, null)
        }
    }
}
