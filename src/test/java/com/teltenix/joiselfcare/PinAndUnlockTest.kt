/*
 * Drives the PIN screen and the splash-time unlock paths under Robolectric. It covers fingerprint
 * availability, fingerprint and device-credential unlock, setting, changing and removing a PIN,
 * entering it, the forgot-PIN route, and the video player screen. The tests share state through
 * SharedPrefUtils keys (app_pin, nav_drawer_settings, login_credentials), which are written before
 * an activity is launched. Most steps click a view and then drain the main looper, so that posted
 * work and started activities are visible to the next assertion. The Sensor shadow stands in for
 * FingerprintManager across the whole class, and its shared broken flag lets a test make hardware
 * detection throw.
 */
package com.teltenix.joiselfcare

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.net.ConnectivityManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.youtube.player.YouTubePlayerView
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.*
import com.teltenix.joiselfcare.ui.fragments.DialogChangePinSuccess
import com.teltenix.joiselfcare.ui.fragments.DialogForgetPin
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast

/**
 * Installs Sensor as the FingerprintManager shadow for every test in this class, in place of
 * Robolectric's default ShadowFingerprintManager.
 */
@Config(shadows = [PinAndUnlockTest.Sensor::class])
class PinAndUnlockTest : AppTest() {

    /** The device's fingerprint service; it throws while [broken]. */
    @Implements(FingerprintManager::class)
    class Sensor : ShadowFingerprintManager() {
        @Implementation
        override fun isHardwareDetected() = if (broken) throw SecurityException("sensor") else super.isHardwareDetected()
        /**
         * broken sits in a companion object, so every shadow instance shares it and it outlives a
         * single test; whoever sets it must clear it again, as the finally block in
         * fingerprintUnlockAtStart does.
         */
        companion object { var broken = false }
    }

    /**
     * The assertions compare against "", the default passed here, to show that a key was cleared
     * or never written.
     */
    private fun pref(key: String) = SharedPrefUtils.getPrefString(key, "")
    /**
     * Runs the tasks queued on the main looper, so clicks, handler posts and activity starts from
     * the code under test have taken effect before the next check.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds PinActivity through create, start and resume; the tests pass "MainActivity" to reach
     * the set/change/remove screen (fchangePin ids) and "SplashActivity" to reach PIN entry
     * (fEnterPin ids).
     */
    private fun pin(sender: String) = Robolectric.buildActivity(PinActivity::class.java,
        Intent(app, PinActivity::class.java).putExtra("sender_activity", sender)).setup().get()

    /**
     * A wrong id yields a null view, so performClick fails the test with a NullPointerException
     * rather than clicking nothing.
     */
    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); idle() }

    /**
     * Searching from the decor view also finds views inside fragments and dialogs attached to the
     * activity's window.
     */
    private fun tap(a: Activity, id: Int) = click(a.window.decorView, id)

    /**
     * Writes one character per box by index. A space becomes "" after trim, and boxes past the end
     * of pin also get "", so "1 3 5" fills the boxes as 1, "", 3, "", 5.
     */
    private fun enter(a: Activity, ids: IntArray, pin: String) =
        ids.forEachIndexed { i, id -> a.findViewById<EditText>(id).setText(pin.getOrNull(i)?.toString()?.trim() ?: "") }

    /**
     * A box counts as flagged when its background was inflated from background_et_pin_error, the
     * drawable the PIN screens use for a bad or missing digit.
     */
    private fun marked(a: Activity, id: Int) =
        shadowOf(a.findViewById<View>(id).background).createdFromResId == R.drawable.background_et_pin_error

    @Test
    fun fingerprintUnlockAtStart() {
        // Only isTouchId is written into the settings JSON; the other flags are left out.
        SharedPrefUtils.setPrefString("nav_drawer_settings", """{"isTouchId":true}""")
        // With touch ID on and no PIN stored, the sensor set up as (false, 0) is expected to send
        // the splash to LoginActivity with the touch_id_not_available toast.
        fingerprintSensor(false, 0)
        assertEquals(LoginActivity::class.java.name, startedClass(splashAfterItsTime()))
        assertEquals(app.getString(R.string.touch_id_not_available), ShadowToast.getTextOfLatestToast())
        // Once a PIN is saved, the sensor set up as (true, 0) is expected to fall back to the PIN
        // screen with the no_fingerprint_registered toast.
        SharedPrefUtils.setPrefString("app_pin", "12345")
        fingerprintSensor(true, 0)
        assertEquals(PinActivity::class.java.name, startedClass(splashAfterItsTime()))
        assertEquals(app.getString(R.string.no_fingerprint_registered), ShadowToast.getTextOfLatestToast())
        val fp = fingerprintSensor(true, 1)
        Sensor.broken = true
        // While the hardware check throws, the splash should still reach PinActivity; the finally
        // block resets the flag even when the assertion fails, so later launches see a working
        // sensor.
        try { assertEquals(PinActivity::class.java.name, startedClass(splashAfterItsTime())) } finally { Sensor.broken = false }
        // The splash is captured before the scan because it waits on the fingerprint prompt; the
        // successful scan is what starts MainActivity.
        var s = splashAfterItsTime()
        fp.authenticationSucceeds()
        assertEquals(MainActivity::class.java.name, startedClass(s))

        // Makes the keyguard report a secure device, so the lockout below can lead to the
        // device-credential screen.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        // The saved login lets the test show, after the cancelled pass, that login_credentials has
        // been cleared.
        saveLogin("1001", "ana", "ana@example.com")
        for (ok in listOf(true, false)) {
            s = splashAfterItsTime()
            // Reflection reads the callback Robolectric holds for the authentication in progress;
            // get(null) treats pendingCallback as a static field.
            val device = ShadowFingerprintManager::class.java.getDeclaredField("pendingCallback")
                .apply { isAccessible = true }.get(null) as FingerprintManager.AuthenticationCallback
            // A lockout error is expected to make the app start KeyguardManager's
            // confirm-credential intent for a result.
            device.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked")
            val credential = shadowOf(s).nextStartedActivityForResult
            assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.intent.action)
            // Returns the credential screen's answer: RESULT_OK should lead to MainActivity and
            // RESULT_CANCELED to LoginActivity.
            shadowOf(s).receiveResult(credential.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, null)
            assertEquals((if (ok) MainActivity::class else LoginActivity::class).java.name, startedClass(s))
        }
        assertEquals("", pref("login_credentials"))
    }

    @Test
    fun setChangeAndRemovePin() {
        // The five digit boxes of the set/change screen, in digit order, as enter expects.
        val digits = intArrayOf(R.id.fchangePin_et_digit1, R.id.fchangePin_et_digit2, R.id.fchangePin_et_digit3,
            R.id.fchangePin_et_digit4, R.id.fchangePin_et_digit5)
        var a = pin("MainActivity")
        // With no PIN stored, the heading reads new_pin.
        assertEquals(a.getString(R.string.new_pin), a.findViewById<TextView>(R.id.fchangeHomePin_tv_changePin).text)
        tap(a, R.id.fchangeHomePin_btn_newPin)
        enter(a, digits, "1 3 5")
        tap(a, R.id.fchangePin_btn_save)
        // From "1 3 5" only the second box is flagged, although the fourth is empty too, and no
        // success dialog appears.
        assertEquals(listOf(false, true, false, false, false), digits.map { marked(a, it) })
        assertEquals(null, dialog(a, DialogChangePinSuccess::class.java))
        enter(a, digits, "12345")
        tap(a, R.id.fchangePin_btn_save)
        // The first save stores 12345 and thanks the user with message_pin_add_success.
        confirmed(a, "12345", R.string.thank_you, R.string.message_pin_add_success)

        // On a fresh launch the same button now replaces the stored PIN, and the message changes
        // to message_pin_change_success.
        a = pin("MainActivity")
        tap(a, R.id.fchangeHomePin_btn_newPin)
        enter(a, digits, "54321")
        tap(a, R.id.fchangePin_btn_save)
        confirmed(a, "54321", R.string.thank_you, R.string.message_pin_change_success)

        a = pin("MainActivity")
        tap(a, R.id.fchangeHomePin_btn_removePin)
        // Removing the PIN leaves app_pin equal to the "" default and shows passcode_removed.
        confirmed(a, "", R.string.passcode_removed, R.string.message_pin_remove_success)
    }

    /**
     * Checks the stored PIN, then compares the success dialog's title and message texts, presses
     * its OK button and expects PinActivity to finish.
     */
    private fun confirmed(a: PinActivity, saved: String, title: Int, message: Int) {
        assertEquals(saved, pref("app_pin"))
        // The !! turns a dialog that never appeared into a test failure.
        val ok = dialog(a, DialogChangePinSuccess::class.java)!!.requireView()
        assertEquals(listOf(a.getString(title), a.getString(message)),
            listOf(R.id.aPinSuccess_title, R.id.aPinSuccess_message).map { ok.findViewById<TextView>(it).text.toString() })
        click(ok, R.id.aPinSuccess_btn_ok)
        assertTrue(a.isFinishing)
    }

    @Test
    fun pinUnlockAndForgotPin() {
        SharedPrefUtils.setPrefString("app_pin", "12345")
        saveLogin("1001", "ana", "ana@example.com")
        val digits = intArrayOf(R.id.fEnterPin_et_digit1, R.id.fEnterPin_et_digit2, R.id.fEnterPin_et_digit3,
            R.id.fEnterPin_et_digit4, R.id.fEnterPin_et_digit5)
        val a = pin("SplashActivity")
        enter(a, digits, "1234")
        tap(a, R.id.fEnterPin_btn_proceed)
        // "1234" leaves the fifth box empty, and that box is flagged.
        assertTrue(marked(a, digits[4]))
        enter(a, digits, "54321")
        tap(a, R.id.fEnterPin_btn_proceed)
        // A full but wrong PIN starts no activity.
        assertEquals(null, nextStarted(a))
        enter(a, digits, "12345")
        tap(a, R.id.fEnterPin_btn_proceed)
        assertEquals(MainActivity::class.java.name, startedClass(a))

        tap(a, R.id.fEnterPin_btn_forgetPin)
        // Forgot PIN opens DialogForgetPin, and its login button is expected to go to
        // LoginActivity after clearing both the stored PIN and the saved login.
        click(dialog(a, DialogForgetPin::class.java)!!.requireView(), R.id.aForgetPin_btn_login)
        assertEquals(LoginActivity::class.java.name, startedClass(a))
        assertEquals(listOf("", ""), listOf(pref("app_pin"), pref("login_credentials")))
    }

    @Test
    fun videoPlayerCuesTheGivenVideoOrSaysItFailed() {
        // The videoKey extra names the video the player should cue.
        val player = Intent(app, YouTubeVideoPlayerActivity::class.java).putExtra("videoKey", "demoVideo02")
        val a = Robolectric.buildActivity(YouTubeVideoPlayerActivity::class.java, player).setup().get()
        idle()
        assertEquals("demoVideo02", a.findViewById<YouTubePlayerView>(R.id.aYoutube_player_view).cuedVideoId)
        // With no active network, the second launch is expected to cue nothing and to show the
        // fixed "Something went Wrong" toast.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val b = Robolectric.buildActivity(YouTubeVideoPlayerActivity::class.java, player).setup().get()
        idle()
        assertNull(b.findViewById<YouTubePlayerView>(R.id.aYoutube_player_view).cuedVideoId)
        assertEquals("Something went Wrong", ShadowToast.getTextOfLatestToast())
    }
}
