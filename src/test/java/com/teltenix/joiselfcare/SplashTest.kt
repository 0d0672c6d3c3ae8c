/*
 * Checks SplashActivity's timed hand-off. On a fresh install the stored language is already
 * Spanish, and the splash opens LoginActivity at 3000 ms, but not if it is destroyed first. With a
 * stored PIN it opens PinActivity tagged with its sender. With touch ID on it waits on the
 * fingerprint prompt instead.
 */
package com.teltenix.joiselfcare

import android.os.Looper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity
import com.teltenix.joiselfcare.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class SplashTest : AppTest() {

    @Test
    fun freshInstallStartsInSpanishAndSplashOpensLogin() {
        // "es" comes back instead of the passed default, so a language is already stored before
        // any screen runs.
        assertEquals("es", LocaleHelper.getPersistedData(app, "none"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(null, startedClass(splash))
        // Nothing has started at 2900 ms and LoginActivity has at 3000 ms, which pins the delay at
        // 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(LoginActivity::class.java.name, startedClass(splash))
        // A splash destroyed before its delay ends starts nothing.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(null, startedClass(left))
    }

    @Test
    fun savedPinOpensPinUnlockAndTouchIdOpensFingerprintPrompt() {
        SharedPrefUtils.setPrefString("app_pin", "12345")
        val pin = nextStarted(splashAfterItsTime())!!
        assertEquals(PinActivity::class.java.name, pin.component?.className)
        assertEquals("SplashActivity", pin.getStringExtra("sender_activity"))

        val sensor = fingerprintSensor(true, 1)
        SharedPrefUtils.setPrefString("nav_drawer_settings",
            """{"isGeoLocation":false,"isPushNotification":false,"isTouchId":true,"isFaceId":false}""")
        val prompt = splashAfterItsTime()
        // The fingerprint prompt holds the splash, and a failed scan shows the
        // too_many_failed_attempts toast.
        assertEquals(null, startedClass(prompt))
        sensor.authenticationFails()
        assertEquals(app.getString(R.string.too_many_failed_attempts), ShadowToast.getTextOfLatestToast())
    }
}
