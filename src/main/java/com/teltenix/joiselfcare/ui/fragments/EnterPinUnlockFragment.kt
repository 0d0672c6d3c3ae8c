/*
 * Unlocks the app by checking a five-digit PIN, typed one character per box, against the PIN
 * stored in shared preferences. On creation, the fragment attaches one GenericTextWatcher to each
 * box and sets listeners on the two buttons. The watchers clear a box's error background whenever
 * its text changes, and they move focus forward when a box holds one character or back when it is
 * emptied. The proceed button marks the first empty box, and only when all five boxes are filled
 * does it build the PIN and compare it. A match starts MainActivity in a fresh task, while the
 * forget-PIN button opens DialogForgetPin through the host activity.
 */
package com.teltenix.joiselfcare.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity

class EnterPinUnlockFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_pin_unlock, container, false)
    }

    /**
     * requireView() throws if no view exists, so the watcher and listener setup relies on
     * onCreateView having already returned the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        registerGenericTextWatcher()

        clickEvents()
    }

    private fun clickEvents(){
        requireView().findViewById<AppCompatButton>(R.id.fEnterPin_btn_proceed).setOnClickListener {
            // The boxes are checked in order from 1 to 5, and only the first empty one is flagged
            // per tap. For example, if boxes 2 and 4 are empty, only box 2 turns red, and box 4 is
            // flagged on a later tap once box 2 is filled. Because of trim, a box holding only
            // whitespace counts as empty.
            if (requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1).text.toString().trim()
                    .isEmpty()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1)
                    .setBackgroundResource(R.drawable.background_et_pin_error)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2).text.toString().trim()
                    .isEmpty()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2)
                    .setBackgroundResource(R.drawable.background_et_pin_error)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3).text.toString().trim()
                    .isEmpty()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3)
                    .setBackgroundResource(R.drawable.background_et_pin_error)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4).text.toString().trim()
                    .isEmpty()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4)
                    .setBackgroundResource(R.drawable.background_et_pin_error)
            } else if (requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit5).text.toString().trim()
                    .isEmpty()
            ) {
                requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit5)
                    .setBackgroundResource(R.drawable.background_et_pin_error)
            } else {
                // The boxes are joined in order with their whitespace trimmed, so boxes holding 1,
                // 2, 3, 4, 5 give the string "12345".
                val pin = StringBuilder()
                pin.append(
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1).text.toString()
                        .trim()
                ).append(
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2).text.toString()
                        .trim()
                ).append(
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3).text.toString()
                        .trim()
                ).append(
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4).text.toString()
                        .trim()
                ).append(
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit5).text.toString()
                        .trim()
                )
                // The default is an empty string when no PIN has been saved. Every box is
                // non-empty at this point, so the assembled PIN can never equal that default.
                val savedPin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")
                // On a mismatch the branch ends without feedback, and the entered characters stay
                // in their boxes.
                if (pin.toString()==savedPin) {
                    val intent = Intent(requireActivity(), MainActivity::class.java)
                    // CLEAR_TASK together with NEW_TASK discards the current task, so pressing
                    // back in MainActivity cannot return to this PIN screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }

        // The cast throws ClassCastException if the host activity is not an AppBaseActivity.
        requireView().findViewById<AppCompatButton>(R.id.fEnterPin_btn_forgetPin).setOnClickListener {
            (requireActivity() as AppBaseActivity).showCustomDialog(
                DialogForgetPin::class.java,
                null
            )
        }
    }

    /**
     * Each watcher is given its own box so that its callbacks can branch on that box's id and
     * update the correct neighbour.
     */
    private fun registerGenericTextWatcher() {
        requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fEnterPin_et_digit1))
        )
        requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fEnterPin_et_digit2))
        )
        requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fEnterPin_et_digit3))
        )
        requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fEnterPin_et_digit4))
        )
        requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit5).addTextChangedListener(
            GenericTextWatcher(requireView().findViewById(R.id.fEnterPin_et_digit5))
        )
    }

    /**
     * It is an inner class so it can call the fragment's requireView() to reach the other boxes.
     * Its behaviour is chosen by the id of aView alone.
     */
    inner class GenericTextWatcher(private val aView: View) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        /**
         * Any change, including a deletion, restores the normal selector background, which undoes
         * the error background set by the proceed listener for that box.
         */
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            when (aView.id) {
                R.id.fEnterPin_et_digit1 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1)
                        .setBackgroundResource(R.drawable.background_et_pin_selector)
                }
                R.id.fEnterPin_et_digit2 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2)
                        .setBackgroundResource(R.drawable.background_et_pin_selector)
                }
                R.id.fEnterPin_et_digit3 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3)
                        .setBackgroundResource(R.drawable.background_et_pin_selector)
                }
                R.id.fEnterPin_et_digit4 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4)
                        .setBackgroundResource(R.drawable.background_et_pin_selector)
                }
                R.id.fEnterPin_et_digit5 -> {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit5)
                        .setBackgroundResource(R.drawable.background_et_pin_selector)
                }
            }
        }

        /**
         * If a box now holds exactly one character, focus moves to the next box. Any other length,
         * such as zero after a deletion, moves focus to the previous box and marks it selected.
         * For example, typing "7" into box 3 focuses box 4, and clearing box 3 focuses box 2.
         */
        override fun afterTextChanged(s: Editable?) {
            val text = s.toString()
            when (aView.id) {
                // Box 1 has no earlier box, so a length other than one leaves focus where it is.
                R.id.fEnterPin_et_digit1 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(
                    R.id.fEnterPin_et_digit2
                ).requestFocus()
                R.id.fEnterPin_et_digit2 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(
                    R.id.fEnterPin_et_digit3
                ).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1).requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit1).isSelected =
                        true
                }
                R.id.fEnterPin_et_digit3 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(
                    R.id.fEnterPin_et_digit4
                ).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2).requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit2).isSelected =
                        true
                }
                R.id.fEnterPin_et_digit4 -> if (text.length == 1) requireView().findViewById<AppCompatEditText>(
                    R.id.fEnterPin_et_digit5
                ).requestFocus() else {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3).requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit3).isSelected =
                        true
                }
                // Box 5 is the last box, so a single character keeps focus here. Any other length
                // sends focus back to box 4.
                R.id.fEnterPin_et_digit5 -> if (text.length != 1) {
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4).requestFocus()
                    requireView().findViewById<AppCompatEditText>(R.id.fEnterPin_et_digit4).isSelected =
                        true
                }
            }
        }
    }

}
