package com.teltenix.joiselfcare

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import apiserver.ApiServer
import com.google.firebase.analytics.FirebaseAnalytics
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.ui.activities.SplashActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.util.ReflectionHelpers
import java.net.URI
import java.time.Duration

/**
 * Base of the tests: the app starts from its manifest under Robolectric, talks to the web API
 * stand-in on loopback, and begins each test with no statics left from an earlier one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        init {
            // One API stand-in per test JVM, kept beside the setting the app's API client reads.
            if (System.getProperty("api.base.url") == null) {
                val server = ApiServer.start()
                System.getProperties()["api.server"] = server
                System.setProperty("api.base.url", server.baseUrl)
            }
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshStatics() {
        SharedPrefUtils::class.java.getDeclaredField("mSharedPreferences").apply { isAccessible = true }.set(null, null)
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        FirebaseAnalytics.getInstance(app).loggedEvents.clear()
        // A device names its networks; Robolectric's default ones have no type name.
        app.getSystemService(ConnectivityManager::class.java).allNetworkInfo.forEach {
            ReflectionHelpers.setField(it, "mTypeName", if (it.type == ConnectivityManager.TYPE_WIFI) "WIFI" else "MOBILE")
        }
    }

    /** Runs the block while the API stand-in does not answer on its port, as when the service is down. */
    fun whileApiDown(block: (port: Int) -> Unit) {
        val port = URI(System.getProperty("api.base.url")).port
        (System.getProperties()["api.server"] as AutoCloseable).close()
        try {
            block(port)
        } finally {
            System.getProperties()["api.server"] = ApiServer.start(port)
        }
    }

    /** Every network of the device disconnected. */
    fun goOffline() = app.getSystemService(ConnectivityManager::class.java).allNetworkInfo
        .forEach { shadowOf(it).setConnectionStatus(NetworkInfo.State.DISCONNECTED) }

    /** Runs the main looper until the condition holds, while answers arrive from the API stand-in. */
    fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("condition not reached in 10 s")
            Thread.sleep(10)
        }
    }

    /** Launches SplashActivity and lets its time pass, so it routes to the next screen. */
    fun splashAfterItsTime(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.SPLASH_TIMER)) }

    /** The device's fingerprint sensor, declared and allowed, with or without hardware and prints. */
    fun fingerprintSensor(hardware: Boolean, prints: Int): ShadowFingerprintManager {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT)
        return Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
            .apply { setIsHardwareDetected(hardware); setDefaultFingerprints(prints) }
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    fun startedClass(activity: Activity): String? = nextStarted(activity)?.component?.className

    fun dialog(activity: FragmentActivity, type: Class<out DialogFragment>): DialogFragment? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentByTag(type.simpleName) as DialogFragment?
    }

    /** Saves a signed-in user the way a successful login does. */
    fun saveLogin(id: String, username: String, email: String) =
        SharedPrefUtils.setPrefString("login_credentials", """{"id":"$id","username":"$username","email":"$email"}""")
}
