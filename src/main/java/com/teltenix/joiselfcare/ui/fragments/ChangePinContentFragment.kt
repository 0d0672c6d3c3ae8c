/*
 * Shows a five-box PIN entry screen inside PinActivity where the user either sets a PIN for the
 * first time or replaces the stored one in shared preferences under APP_PIN. Once the view exists,
 * onActivityCreated wires the save and back buttons, sets the heading from whether a PIN is
 * already stored, and attaches one GenericTextWatcher to each digit field. The watchers clear
 * error backgrounds and move focus forward or back as digits change. The save handler flags the
 * first empty field, or joins the five fields in order, stores them, and opens
 * DialogChangePinSuccess labelled "Added" or "Updated". The back button swaps this fragment for
 * ChangePinHomeFragment in the activity's frame container.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.NavItemModel
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity

class ChangePinContentFragment : BaseFragment() {

    /**
     * Assigned in onCreateView and used only by the back button to ask the host to switch
     * fragments.
     */
    private lateinit var mActivity: PinActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The host must be a PinActivity; any other host makes this cast throw ClassCastException
        // before the layout is inflated.
        mActivity = activity as PinActivity
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_change_pin_content, container, false)
    }

    /**
     * All three helpers call requireView(), so they can only run after onCreateView has returned a
     * view, which is why setup happens here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        clickEvents()
        checkIfPinIsAdded()
        registerGenericTextWatcher()
    }

    private fun clickEvents() {
        // Save checks the fields in order 1 to 5 and marks only the first empty one. For example,
        // if digits 2 and 4 are both empty, only digit 2 gets the error background and nothing is
        // stored. Because of trim(), a field holding only spaces counts as empty.
        requireView().findViewById<AppCompatButton>(R.id.fchangePin_btn_save)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1).text.toString()
                            .trim().isEmpty()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1)
                            .setBackgroundResource(R.drawable.background_et_pin_error)
                    } else if (requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2).text.toString()
                            .trim().isEmpty()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2)
                            .setBackgroundResource(R.drawable.background_et_pin_error)
                    } else if (requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3).text.toString()
                            .trim().isEmpty()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3)
                            .setBackgroundResource(R.drawable.background_et_pin_error)
                    } else if (requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).text.toString()
                            .trim().isEmpty()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4)
                            .setBackgroundResource(R.drawable.background_et_pin_error)
                    } else if (requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5).text.toString()
                            .trim().isEmpty()
                    ) {
                        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5)
                            .setBackgroundResource(R.drawable.background_et_pin_error)
                    } else {

                        // All five fields are non-empty here. Their trimmed texts are joined in
                        // order with no separator, so "1","2","3","4","5" becomes "12345".
                        val sb = StringBuilder()

                        sb.append(
                            requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1).text.toString().trim()
                        )
                        sb.append(
                            requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2).text.toString().trim()
                        )
                        sb.append(
                            requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3).text.toString().trim()
                        )
                        sb.append(
                            requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).text.toString().trim()
                        )
                        sb.append(
                            requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5).text.toString().trim()
                        )

                        // This uses the same null-or-empty test as checkIfPinIsAdded, so the
                        // dialog label normally matches the heading shown on entry. Both branches
                        // write the same value; only the label passed to the dialog differs.
                        if (SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "").isNullOrEmpty()) {
                            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.APP_PIN, sb.toString())

                            val bundle = Bundle()
                            // The OPERATION_ADD_OR_EDIT value is the only thing that tells the
                            // success dialog this was a first-time PIN.
                            bundle.putString(Constants.BundleKeys.OPERATION_ADD_OR_EDIT,"Added")
                            (activity as AppBaseActivity).showCustomDialog(
                                DialogChangePinSuccess::class.java,
                                bundle
                            )
                        } else {
                            // Replaces the previously stored PIN outright with the newly entered
                            // digits.
                            SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.APP_PIN, sb.toString())

                            val bundle = Bundle()
                            // Same dialog as the first-time branch; only this label marks the
                            // operation as a change.
                            bundle.putString(Constants.BundleKeys.OPERATION_ADD_OR_EDIT,"Updated")
                            (activity as AppBaseActivity).showCustomDialog(
                                DialogChangePinSuccess::class.java,
                                bundle
                            )
                        }
                    }
                }

            })

        requireView().findViewById<AppCompatButton>(R.id.fchangePin_btn_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Back asks the host to show ChangePinHomeFragment, keyed by its simple class
                    // name, in aPin_main_frameContainer, which is looked up from the activity at
                    // click time.
                    mActivity.setFragment(
                        NavItemModel(
                            ChangePinHomeFragment::class.java,
                            ChangePinHomeFragment::class.java.simpleName,
                            null
                        ), activity?.findViewById<FrameLayout>(R.id.aPin_main_frameContainer)!!
                    )
                }
            })
    }

    // Moves focus between the PIN digit fields as digits are typed or deleted.
    inner class GenericTextWatcher constructor(private val aView: View) : TextWatcher {

        /**
         * Nothing is needed before a change; all the work happens in the other two callbacks.
         */
        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

        }

        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            // Any edit to a field resets its background to the normal selector drawable, which
            // removes the error background the save handler may have set on it.
            when (aView.id) {
                R.id.fchangePin_et_digit1 -> requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1)
                    .setBackgroundResource(R.drawable.background_et_pin_selector)
                R.id.fchangePin_et_digit2 -> requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2)
                    .setBackgroundResource(R.drawable.background_et_pin_selector)
                R.id.fchangePin_et_digit3 -> requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3)
                    .setBackgroundResource(R.drawable.background_et_pin_selector)
                R.id.fchangePin_et_digit4 -> requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4)
                    .setBackgroundResource(R.drawable.background_et_pin_selector)
                R.id.fchangePin_et_digit5 -> requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5)
                    .setBackgroundResource(R.drawable.background_et_pin_selector)
            }

        }

        override fun afterTextChanged(editable: Editable?) {
            val text = editable.toString()
            // One character in a field moves focus to the next field. Any other length, including
            // zero after a delete, moves focus back to the previous field and marks it selected.
            // For example, typing "7" into digit 2 focuses digit 3; deleting that "7" focuses
            // digit 1. Digit 1 has no backward step and digit 5 has no forward step.
            when (aView.id) {
                R.id.fchangePin_et_digit1 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2).requestFocus()
                R.id.fchangePin_et_digit2 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1)
                        .requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1).isSelected =
                        true
                }

                R.id.fchangePin_et_digit3 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2)
                        .requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2).isSelected =
                        true
                }

                R.id.fchangePin_et_digit4 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3)
                        .requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3).isSelected =
                        true
                }

                // As the last field, digit 5 only ever moves focus backward, to digit 4.
                R.id.fchangePin_et_digit5 -> if (text.length != 1) {
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).isSelected =
                        true
                }
            }
        }

    }

    /**
     * Each field gets its own watcher holding that same field as aView, so the when branches in
     * the watcher can tell which field changed.
     */
    private fun registerGenericTextWatcher() {
        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit1).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fchangePin_et_digit1))
        )

        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit2).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fchangePin_et_digit2))
        )

        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit3).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fchangePin_et_digit3))
        )

        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit4).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fchangePin_et_digit4))
        )

        requireView().findViewById<AppCompatEditText>(R.id.fchangePin_et_digit5).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fchangePin_et_digit5))
        )

    }

    /**
     * A null or empty stored PIN shows the new-PIN heading; otherwise the change-PIN heading is
     * shown. This runs once during setup, so saving does not update the heading while the screen
     * stays open.
     */
    private fun checkIfPinIsAdded() {
        if (SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "").isNullOrEmpty()) {
            requireView().findViewById<AppCompatTextView>(R.id.fchangePin_tv_changePin)
                .text = activity?.getString(R.string.new_pin)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.fchangePin_tv_changePin)
                .text = activity?.getString(R.string.change_pin)
        }
    }

}
