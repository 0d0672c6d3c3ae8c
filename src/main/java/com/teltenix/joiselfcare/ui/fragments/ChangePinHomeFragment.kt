/*
 * Lets the user add, change or remove the app PIN kept in shared preferences, on a screen that
 * must be hosted by PinActivity. Once the activity is created, checkIfPinIsAdded reads the stored
 * PIN and adjusts the labels and the remove button, and then clickEvents wires the three buttons.
 * One button asks the host to switch page and one goes back. The third deletes the stored PIN and
 * opens DialogChangePinSuccess tagged "Removed".
 */
package com.teltenix.joiselfcare.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.AppBaseActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity

class ChangePinHomeFragment : BaseFragment() {

    private lateinit var mActivity: PinActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This cast throws ClassCastException under any other activity, so only PinActivity can
        // host this fragment.
        mActivity = activity as PinActivity
        return inflater.inflate(R.layout.fragment_change_pin_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so requireView() already returns the inflated layout.
        checkIfPinIsAdded()
        clickEvents()
    }

    private fun clickEvents() {

        requireView().findViewById<AppCompatButton>(R.id.fchangeHomePin_btn_newPin).setOnClickListener {
            mActivity.changePage(12)
        }

        requireView().findViewById<AppCompatButton>(R.id.fchangeHomePin_btn_back).setOnClickListener {
            mActivity.onBackPressed()
        }

        requireView().findViewById<AppCompatButton>(R.id.fchangeHomePin_btn_removePin).setOnClickListener {
            // Once the key is deleted, a later checkIfPinIsAdded reads the "" default and treats
            // the PIN as absent.
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.APP_PIN)

            val bundle = Bundle()
            // "Removed" must match exactly the string DialogChangePinSuccess compares to choose
            // its removal texts.
            bundle.putString(Constants.BundleKeys.OPERATION_ADD_OR_EDIT, "Removed")

            (activity as AppBaseActivity).showCustomDialog(DialogChangePinSuccess::class.java, bundle)
        }
    }

    private fun checkIfPinIsAdded() {
        // A missing key yields the "" default; isNullOrEmpty also covers a null return.
        val pin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")

        // With no PIN, there is nothing to remove and the heading reads as a new PIN. With a PIN,
        // the remove button stays and the new-PIN button is relabelled as change.
        if (pin.isNullOrEmpty()) {
            requireView().findViewById<AppCompatButton>(R.id.fchangeHomePin_btn_removePin).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.fchangeHomePin_tv_changePin).text = activity?.getString(R.string.new_pin)
        } else {
            requireView().findViewById<AppCompatButton>(R.id.fchangeHomePin_btn_newPin).text = activity?.getString(R.string.change_pin)
        }

    }
}
