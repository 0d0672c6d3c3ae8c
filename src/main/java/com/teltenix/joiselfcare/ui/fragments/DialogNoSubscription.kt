/*
 * Shows a notice that there is no subscription. The only way out is its button, which reports a
 * positive click to the host activity.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import com.teltenix.joiselfcare.R

class DialogNoSubscription : BaseDialogFragment() {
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
        mView = inflater.inflate(R.layout.dialog_no_subscription, container, false)
        // The dialog is not cancelable, so back presses and outside touches cannot dismiss it. The
        // host learns of a dismissal only through the button.
        isCancelable = false
        clickEvents()
        return mView
    }

    private fun clickEvents() {
        mView.findViewById<AppCompatButton>(R.id.dNoSubscription_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val args = Bundle()
                    // The flag lets the host's positive-click handler tell that this dialog sent
                    // the click.
                    args.putInt("from_no_subscription_dialog", 1)
                    mDialogListener.onDialogPositiveClick(this@DialogNoSubscription, args)
                }
            })
    }
}
