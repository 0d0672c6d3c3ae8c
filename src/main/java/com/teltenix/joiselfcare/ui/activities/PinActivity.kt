/*
 * Hosts the pin screens in one frame container and chooses the first one from the sender extra in
 * the launch intent. A launch from the splash shows the unlock screen, a launch from the main
 * screen shows the change pin home screen, and a later changePage call with 12 swaps in the change
 * pin content screen. Each swap goes through the inherited setFragment, with the fragment's simple
 * class name as its tag.
 */
package com.teltenix.joiselfcare.ui.activities

import android.os.Bundle
import android.widget.FrameLayout

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.Communicator
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.model.entities.NavItemModel
import com.teltenix.joiselfcare.ui.fragments.ChangePinContentFragment
import com.teltenix.joiselfcare.ui.fragments.ChangePinHomeFragment
import com.teltenix.joiselfcare.ui.fragments.EnterPinUnlockFragment

class PinActivity : AppBaseActivity(), Communicator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the layout set by the parent's onCreate, so the frame container looked up below
        // must be in this layout.
        setContentView(R.layout.activity_pin)
        getIntentExtra()
    }

    private fun getIntentExtra() {

        // A missing intent, extras or key gives null, which matches neither branch, so no fragment
        // is shown.
        val senderActivity: String? = intent?.extras?.getString(Constants.BundleKeys.SENDER_ACTIVITY)
        if (senderActivity == SplashActivity::class.java.simpleName) {
            val enterPinUnlockFragment = NavItemModel(EnterPinUnlockFragment::class.java, EnterPinUnlockFragment::class.java.simpleName, null)
            var framLayout = findViewById<FrameLayout>(R.id.aPin_main_frameContainer)
            setFragment(enterPinUnlockFragment, framLayout)
        } else if (senderActivity == MainActivity::class.java.simpleName) {
            val changePinHomeFragment = NavItemModel(ChangePinHomeFragment::class.java, ChangePinHomeFragment::class.java.simpleName, null)
            var framLayout = findViewById<FrameLayout>(R.id.aPin_main_frameContainer)
            setFragment(changePinHomeFragment, framLayout)
        }
    }

    /**
     * Any page number other than 12 leaves the current fragment in place.
     */
    override fun changePage(aPage: Int) {
        // 12 requests the change pin content screen
        if (aPage == 12) {
            val changePinContentFragment = NavItemModel(ChangePinContentFragment::class.java, ChangePinContentFragment::class.java.simpleName, null)
            var framLayout = findViewById<FrameLayout>(R.id.aPin_main_frameContainer)
            setFragment(changePinContentFragment, framLayout)
        }
    }
}
