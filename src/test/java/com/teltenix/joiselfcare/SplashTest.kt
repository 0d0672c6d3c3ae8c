package com.teltenix.joiselfcare

import android.os.Looper
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : AppTest() {

    @Test
    fun freshInstallStartsInSpanishAndSplashOpensLogin() {
        assertEquals("es", LocaleHelper.getPersistedData(RuntimeEnvironment.getApplication(), "none"))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertEquals(null, startedClass(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(LoginActivity::class.java.name, startedClass(splash))
    }
}
