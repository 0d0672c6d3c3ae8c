/*
 * Shows a dialog that asks for an e-mail address for a password reset, checks it, and passes it to
 * the login screen. onAttach takes the host activity as the listener. onCreateView inflates the
 * layout and then wires all listeners through clickEvents. When the send button sees a bad address
 * on API 21 and later, it gives the field an error style and adds an inline error view to the
 * parent ConstraintLayout, keeping it in mErrorLayout. Tapping the field or editing its text
 * restores the normal style and takes that view out again.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.StringUtils
import com.teltenix.joiselfcare.ui.activities.LoginActivity

class DialogForgotPassword : BaseDialogFragment() {
    /**
     * The inline error view that was added last. It stays null until the first failed check, and
     * the field's click and text listeners use its non-null state to decide whether to restore the
     * normal style.
     */
    private var mErrorLayout: View? = null
    private lateinit var mView: View
    /**
     * Kept so the click handler can inflate the error layout long after onCreateView has returned.
     */
    private lateinit var mInflater: LayoutInflater

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The cast throws if the host activity does not implement NoticeDialogListener, so only
        // such activities can show this dialog.
        mDialogListener = context as NoticeDialogListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.dialog_forget_password, container, false)
        mInflater = inflater
        // Must come after mView and mInflater are assigned, because every handler set up here
        // reads them.
        clickEvents()

        return mView
    }

    private fun clickEvents() {
        // Tapping the e-mail field clears a shown error by restoring the default background and
        // removing the error view from the parent.
        mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (mErrorLayout != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).background =
                                activity!!.resources!!.getDrawable(R.drawable.edittext_style)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint)
                            .removeView(mErrorLayout)
                    }
                }
            })

        mView.findViewById<AppCompatButton>(R.id.fForget_btn_sendEmail).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val email: String =
                    dialog!!.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).text.toString()
                // The check runs on the trimmed text, and the valid branch sends that same trimmed
                // value, so surrounding spaces never make a good address fail or travel on.
                if (!StringUtils.isEmailValid(email.trim())) {
                    // API 21 and later get the styled inline error view. Older versions use the
                    // field's built-in error popup in the else branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).background =
                                ContextCompat.getDrawable(activity!!, R.drawable.edittext_error_style)
                        }
                        // Inline error view, anchored just above the e-mail field, replacing one
                        // already shown
                        requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint)
                            .removeView(mErrorLayout)
                        // The view is inflated without a parent so it can be added to the
                        // constraint layout below with explicit layout params.
                        mErrorLayout = mInflater.inflate(R.layout.dialog_error_layout, null, false)
                        // Width matches the parent and height wraps the content. The margins are
                        // 24sdp on each side: start and end are set on API 17 and later, and left
                        // and right are always set.
                        val lparams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            lparams.marginStart =
                                activity!!.resources!!.getDimension(R.dimen._24sdp)
                                    .toInt()
                        }
                        lparams.leftMargin =
                            activity!!.resources!!.getDimension(R.dimen._24sdp).toInt()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            lparams.marginEnd =
                                activity!!.resources!!.getDimension(R.dimen._24sdp)
                                    .toInt()
                        }
                        lparams.rightMargin =
                            activity!!.resources!!.getDimension(R.dimen._24sdp).toInt()
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            // ConstraintSet links views by id, so the new view needs a generated
                            // id before it is connected.
                            mErrorLayout!!.id = View.generateViewId()
                        }
                        // The view must be in the layout before the clone, so the cloned
                        // constraint set includes it.
                        requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint)
                            .addView(mErrorLayout, lparams)
                        // The clone copies the layout's current constraints, and applyTo writes
                        // them back with the new connection added.
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint))
                        // Pins the error view's bottom to the top of the e-mail field, with a gap
                        // of the _2sdp dimension.
                        constraintSet.connect(
                            mErrorLayout!!.id,
                            ConstraintSet.BOTTOM,
                            requireView().findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).id,
                            ConstraintSet.TOP,
                            activity!!.resources!!.getDimension(R.dimen._2sdp).toInt()
                        )
                        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint))
                    } else {
                        // Fallback for versions below API 21, which shows the framework's error
                        // message on the field itself.
                        mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).error =
                            activity?.getString(R.string.email_validation_error)
                    }
                } else {
                    // A valid address goes to LoginActivity under the FORGOT_PASSWORD_EMAIL key,
                    // together with this dialog. The cast requires LoginActivity as the host.
                    val args = Bundle()
                    val email: String =
                        mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).text.toString()
                    args.putString(Constants.BundleKeys.FORGOT_PASSWORD_EMAIL, email.trim())
                    (activity as LoginActivity).notifyActivity(args, this@DialogForgotPassword)
                }
            }
        })

        mView.findViewById<AppCompatImageView>(R.id.fForget_img_close)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The close icon reports a negative click with no arguments.
                    mDialogListener.onDialogNegativeClick(this@DialogForgotPassword, null)
                }
            })

        mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // mErrorLayout is not set back to null after removal, so once an error has
                    // appeared, every later keystroke resets the background. Removing a view that
                    // is no longer a child leaves the layout's children unchanged.
                    if (mErrorLayout != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mView.findViewById<AppCompatEditText>(R.id.aCustomDialog_forget_email).background =
                                ContextCompat.getDrawable(activity!!, R.drawable.edittext_style)
                        }
                        requireView().findViewById<ConstraintLayout>(R.id.aForget_parent_constraint)
                            .removeView(mErrorLayout)
                    }
                }

                override fun afterTextChanged(s: Editable?) {}
            })
    }
}
