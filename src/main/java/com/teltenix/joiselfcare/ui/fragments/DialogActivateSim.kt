/*
 * A dialog with one activate button whose tap reaches the host through NoticeDialogListener's
 * positive callback, carrying a marker bundle.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.teltenix.joiselfcare.R

class DialogActivateSim: BaseDialogFragment() {

    private lateinit var mView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is the host activity itself, so a host that does not implement
        // NoticeDialogListener makes this cast throw.
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.dialog_activate_sim, container, false)
        // Must follow the inflate, since clickEvents looks up buttons through mView.
        clickEvents()
        return mView
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.dActivateSim_btn_activate).setOnClickListener {
            val bundle = Bundle()
            // The key with value 1 lets the shared positive callback tell this dialog's click
            // apart from others.
            bundle.putInt("from_activate_sim_dialog", 1)

            mDialogListener.onDialogPositiveClick(this, bundle)
        }
    }
}
