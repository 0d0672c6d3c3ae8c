/*
 * Checks rules that stand on their own: how RestWebCaller reports failed requests as MessageEvent
 * posts, how BooleanAdapter reads JSON values, the e-mail and password validators, LocaleHelper
 * persistence and NetworkUtils availability. Each RestWebCaller check runs one call against its
 * own EventBus with a recording subscriber and waits until an event arrives. The other tests call
 * the utilities directly and compare whole lists of results, so every case appears in one
 * assertion.
 */
package com.teltenix.joiselfcare

import android.content.Context
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.NetworkUtils
import com.teltenix.joiselfcare.framework.utils.StringUtils
import com.teltenix.joiselfcare.model.entities.request.forgotpassword.ForgetPasswordRequest
import com.teltenix.joiselfcare.model.entities.request.login.LoginRequest
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.rest.BooleanAdapter
import com.teltenix.joiselfcare.model.rest.RestWebCaller
import com.sun.net.httpserver.HttpServer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.net.InetAddress
import java.net.InetSocketAddress

class RulesTest : AppTest() {

    /**
     * EventBus delivers posted events to subscribers of their supertypes by default, so a handler
     * taking Any records every event, in arrival order.
     */
    class Got {
        val events = mutableListOf<Any>()
        @Subscribe fun on(e: Any) { events += e }
    }


    /**
     * Using a private bus keeps posts to other buses out of the result. After waiting until at
     * least one event has arrived, single() fails the test if more than one was posted.
     */
    private fun outcome(call: RestWebCaller.(EventBus) -> Unit): Any {
        val got = Got()
        val bus = EventBus().apply { register(got) }
        RestWebCaller().call(bus)
        idleUntil { got.events.isNotEmpty() }
        return got.events.single()
    }

    @Test
    fun restWebCallerTurnsFailedRequestsIntoMessages() {
        // This call runs outside whileApiDown with a token the API rejects, and is expected to be
        // reported with the generic text.
        assertEquals(MessageEvent("Unknown error occured."),
            outcome { userForgotPassword(ForgetPasswordRequest("wrong-token", "ana@example.com"), it) })
        // The local server answers with no body (length -1): 404 for task=login and 500 for every
        // other task, so the next two calls show how HTTP statuses map to messages.
        whileApiDown { port ->
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            server.createContext("/") { ex ->
                ex.sendResponseHeaders(if (ex.requestURI.query.contains("task=login")) 404 else 500, -1)
                ex.close()
            }
            server.start()
            try {
                val login = LoginRequest("ana@example.com", "ana-pass-1", "QUNORVNKT0k=", 0, "", "")
                assertEquals(MessageEvent("Page not found."), outcome { createUserLogin(login, it) })
                assertEquals(MessageEvent("Server broken."), outcome { getAllVideos(MainRequest(null, null), it) })
            } finally {
                // Stopping in finally frees the port even when an assertion fails.
                server.stop(0)
            }
            saveLogin("1001", "ana", "ana@example.com")
            // Once the local server is stopped, a saved login's getAllUrls call is expected to
            // report "Service unavailable".
            assertEquals(MessageEvent("Service unavailable"), outcome { getAllUrls(MainRequest(null, null), it) })
        }
    }

    @Test
    fun booleanAdapterReadsBooleansNumbersAndOnlyStringOne() {
        val a = BooleanAdapter()
        // JSON booleans map directly, and numbers are true when non-zero. Among strings only "1"
        // is true, so "0" and "true" in quotes give false, and JSON null gives null.
        assertEquals(listOf(true, false, false, true, true, true, false, false, null),
            listOf("true", "false", "0", "1", "2", "\"1\"", "\"0\"", "\"true\"", "null").map { a.fromJson(it) })
        // A fractional number is rejected with NumberFormatException instead of being read as a
        // boolean.
        assertThrows(NumberFormatException::class.java) { a.fromJson("1.5") }
    }

    @Test
    fun emailAndPasswordRules() {
        assertEquals(listOf(true, false, false),
            listOf("ana@example.com", " ana@example.com ", "ana@").map { StringUtils.isEmailValid(it) })
        assertEquals(listOf(true, false, false, false, false),
            listOf("Abcdefg1", "abcdefg1", "ABCDEFG1", "Abcdefgh", "").map { StringUtils.isPasswordValid(it) })
    }

    @Test
    fun localeDefaultsUntilSavedAndSetLocaleSavesAndApplies() {
        // Clearing the default preferences removes any saved language, so getPersistedData falls
        // back to the default it is given.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit()
        assertEquals("fr", LocaleHelper.getPersistedData(app, "fr"))
        // setLocale both stores "en", after which the "fr" default is ignored, and returns a
        // context whose configuration uses it.
        val en: Context = LocaleHelper.setLocale(app, "en")
        assertEquals("en", LocaleHelper.getPersistedData(app, "fr"))
        assertEquals("en", en.resources.configuration.locales[0].language)
    }

    @Test
    fun networkIsAvailableOnlyOnConnectedWifiOrMobile() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Each network is reported as available, with connected as the only flag that varies.
        // mTypeName is set by reflection so that getTypeName returns the given name.
        fun net(type: Int, name: String, connected: Boolean) = cm.setNetworkInfo(type,
            ShadowNetworkInfo.newInstance(null, type, 0, true, connected).also { ReflectionHelpers.setField(it, "mTypeName", name) })
        fun available(wifi: Boolean, mobile: Boolean): Boolean {
            net(ConnectivityManager.TYPE_WIFI, "WIFI", wifi)
            net(ConnectivityManager.TYPE_MOBILE, "MOBILE", mobile)
            return NetworkUtils.isNetworkAvailable(app)
        }
        // Either connected wifi or connected mobile is enough, and neither gives false.
        assertEquals(listOf(true, true, false), listOf(available(true, false), available(false, true), available(false, false)))
        net(ConnectivityManager.TYPE_ETHERNET, "ETHERNET", true)
        // A connected Ethernet network alone still gives false; available() also marks wifi and
        // mobile as disconnected here.
        assertFalse(available(false, false))
    }
}
