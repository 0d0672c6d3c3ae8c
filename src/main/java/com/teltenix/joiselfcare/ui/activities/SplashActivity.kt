/*
 * Schedules one delayed routing step on a handler, which either hands control to the biometric
 * library or starts the pin or login activity directly. With a biometric prompt, the outcome comes
 * back through the BiometricCallback methods: success opens the main activity, unavailable or
 * unsupported hardware and internal errors fall back to the pin or login screen, and an
 * authentication error opens the system device credential screen. That screen's result returns
 * through onActivityResult, where success opens the main activity and anything else clears saved
 * login data and opens login. Each move starts the next activity and finishes this one.
 */
package com.teltenix.joiselfcare.ui.activities

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.mvp.views.SplashView
import com.an.biometric.BiometricCallback
import com.an.biometric.BiometricManager
import com.google.gson.Gson

/**
 * In the splashActivity open the first screen according to the saved
 * settings: biometric unlock if touch id is enabled, else the pin
 * screen if a pin is set, else the login activity.
 *
 * In this activity, splash screen will appear for 3sec(approx).
 */

class SplashActivity : AppBaseActivity(), SplashView, BiometricCallback {

    /**
     * Created on first use, inside the delayed routing callback.
     */
    private val mGson: Gson by lazy { Gson() }
    /**
     * Identifies the device credential request, so onActivityResult acts only on its own result.
     */
    private val REQUEST_CODE = 151
    /**
     * Runs the delayed routing; its callback is removed when the splash is destroyed.
     */
    private val mHandler = Handler()

    /*Public Callbacks*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the layout set by the parent's onCreate; the parent's loader dialog and
        // analytics setup still run.
        setContentView(R.layout.activity_splash)

        showIcon()
    }

    private fun showIcon() {
        // Routing runs once, 3000 ms after onCreate, on the main looper, unless the splash is
        // destroyed first.
        mHandler.postDelayed(
                {
                    // When the parse gives null, biometrics are skipped and routing falls through
                    // to the pin check below.
                    var settings =
                            mGson.fromJson(
                                SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, ""),
                                DrawerSettings::class.java
                            )
                    // Only isTouchId decides whether biometrics are tried; the saved pin is not
                    // consulted here until a callback falls back.
                    if (settings != null && settings.isTouchId) {

                        // If building or starting the prompt throws, the error is only logged and
                        // no navigation happens, so the user stays on the splash.
                        try {
                            // The prompt reports back through this activity, which implements
                            // BiometricCallback.
                            BiometricManager.BiometricBuilder(this)
                                    .setTitle(getString(R.string.login))
                                    .setSubtitle(getString(R.string.login_sheet_title))
                                    .setDescription(getString(R.string.login_sheet_message))
                                    .setNegativeButtonText(getString(R.string.cancel))
                                    .build()
                                    .authenticate(this)
                        } catch (e: java.lang.Exception) {
                            Log.e(SplashActivity::class.java.simpleName, e.toString())
                        }
                    } else {
                        // An empty or missing pin sends the user to login; any stored value goes
                        // to the pin screen.
                        val appPin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")
                        if (!appPin.isNullOrEmpty()) {
                            moveToPinActivity()
                        } else {
                            moveToLoginActivity()
                        }
                    }
                },
                Constants.SPLASH_TIMER)
    }

    override fun onDestroy() {
        // Passing null clears every pending callback and message on this handler, so a splash
        // closed within the delay never routes.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Tags the intent with this class's simple name, which PinActivity compares to show the unlock
     * screen rather than change pin home.
     */
    private fun moveToPinActivity() {
        val intent = Intent(this, PinActivity::class.java)
        //sending the sender activity object
        intent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, SplashActivity::class.java.simpleName)
        startActivity(intent)
        // Finishing removes the splash, so back from the next screen does not return here.
        finish()
    }

    private fun moveToLoginActivity() {
        val loginIntent = Intent(this, LoginActivity::class.java)
        //sending the sender activity object
        loginIntent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, SplashActivity::class.java.simpleName)
        startActivity(loginIntent)
        finish()
    }

    /**
     * Only a toast is shown; routing does not continue from here.
     */
    override fun onSdkVersionNotSupported() {
        Toast.makeText(this, getString(R.string.touch_id_not_available), Toast.LENGTH_SHORT).show()
    }

    /**
     * Cancelling the prompt leaves the user on the splash with no further routing.
     */
    override fun onAuthenticationCancelled() {
    }

    /**
     * Unlike the other moves, no sender extra is attached.
     */
    private fun moveToMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        startActivity(mainIntent)
        finish()
    }

    private fun openDeviceLockScreen(){
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Below Lollipop nothing is started, so the user stays on the splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ) {
            // Title and description reuse the strings shown on the biometric prompt.
            val myFingerPrintIntent: Intent = km.createConfirmDeviceCredentialIntent(
                getString(
                    R.string.login
                ),
                getString(
                    R.string.login_sheet_title
                )
            )
            // The outcome comes back to onActivityResult under REQUEST_CODE.
            startActivityForResult(myFingerPrintIntent, REQUEST_CODE)
        }
    }

    override fun onBiometricAuthenticationInternalError(error: String?) {
        moveToPinOrLogin()
    }

    /**
     * Same pin check as the non-biometric branch of the delayed routing, shared by the fallback
     * callbacks.
     */
    private fun moveToPinOrLogin() {
        val appPin = SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.APP_PIN, "")
        if (!appPin.isNullOrEmpty()) {
            moveToPinActivity()
        } else {
            moveToLoginActivity()
        }
    }

    /**
     * Falls back to pin or login first, then tells the user no fingerprint is enrolled.
     */
    override fun onBiometricAuthenticationNotAvailable() {
        moveToPinOrLogin()
        Toast.makeText(this, getString(R.string.no_fingerprint_registered), Toast.LENGTH_SHORT)
            .show()
    }

    override fun onBiometricAuthenticationNotSupported() {
        moveToPinOrLogin()
        Toast.makeText(this, getString(R.string.touch_id_not_available), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * A missing permission leaves the user on the splash with no navigation.
     */
    override fun onBiometricAuthenticationPermissionNotGranted() {
    }

    /**
     * Every error code leads to the device credential screen rather than to the pin or login
     * fallback.
     */
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence?) {
        openDeviceLockScreen()
    }

    /**
     * The same message is shown whatever helpCode and helpString say.
     */
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence?) {
        Toast.makeText(this, getString(R.string.login_sheet_message), Toast.LENGTH_SHORT).show()
    }

    override fun onAuthenticationSuccessful() {
        moveToMainActivity()
    }

    /**
     * A failed attempt only shows this toast; no navigation happens.
     */
    override fun onAuthenticationFailed() {
        Toast.makeText(this, getString(R.string.too_many_failed_attempts), Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored here.
        if (requestCode == REQUEST_CODE) {

            //If the response is cancelled then go back to the login activity.
            if (resultCode == Activity.RESULT_OK) {
                moveToMainActivity()
            } else {
                // A cancelled or failed confirmation clears saved credentials and remember-me
                // before login, while the app pin is kept.
                SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
                SharedPrefUtils.removePrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME)
                moveToLoginActivity()
            }
        }
    }
}
