/*
 * Runs MainActivity for users saved as if logged in, against the test API server, and follows what
 * each screen part loads into its web view. The helper main pauses and stops the earlier activity,
 * saves the user, builds a new activity and polls until its first answer has been handled. The
 * helpers web and url read the shadow WebView of whichever content fragment is showing. The tests
 * cover the bottom items and tabs, portal return URLs, an invoice download, help videos, the
 * drawer's switches and settings, logout and the language change.
 */
package com.teltenix.joiselfcare

import android.Manifest
import android.app.Dialog
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.youtube.player.YouTubeThumbnailView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.ui.activities.LoginActivity
import com.teltenix.joiselfcare.ui.activities.MainActivity
import com.teltenix.joiselfcare.ui.activities.PinActivity
import com.teltenix.joiselfcare.ui.activities.YouTubeVideoPlayerActivity
import com.teltenix.joiselfcare.ui.fragments.DialogActivateSim
import com.teltenix.joiselfcare.ui.fragments.DialogNoInternet
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.VideoFragment
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection

class MainJobsTest : AppTest() {
    /**
     * Controller of the MainActivity built last. main() uses it to push that activity to the
     * background before building the next one.
     */
    private var ctl: ActivityController<MainActivity>? = null

    /** Main for a saved user, once its getUrl answer has arrived; the one before goes to the back. */
    private fun main(id: String, answered: (MainActivity) -> Boolean = { url(it)?.contains("%2Fnull") == false }): MainActivity {
        // The earlier activity is paused and stopped, not destroyed, as when a new screen covers
        // it.
        ctl?.pause()?.stop()
        // The user must be saved before setup, because the new activity is built afterwards with
        // whatever is stored.
        saveLogin(id, "ana.demo", "ana@example.com")
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The default condition holds only once a URL is loaded and its encoded form has no
        // "/null" part. This is taken as the sign that the getUrl answer has filled the page
        // address. A null URL compares as not false, so the wait goes on.
        return ctl!!.get().also { a -> idleUntil { answered(a) } }
    }

    /**
     * Whichever of the three content layouts the fragment shows, its single web view is returned.
     * firstNotNullOf throws if none is present, and the !! throws if no fragment sits in the
     * frame.
     */
    private fun web(a: MainActivity): WebView = a.supportFragmentManager.findFragmentById(R.id.aMain_frameLayout)!!.requireView().let { v ->
        listOf(R.id.aContent_webView, R.id.aContent_webView_two, R.id.aContent_webView_three).firstNotNullOf { v.findViewById(it) }
    }

    /**
     * Having no fragment or view yet becomes null instead of an exception, so idleUntil can keep
     * polling.
     */
    private fun url(a: MainActivity): String? = runCatching { shadowOf(web(a)).lastLoadedUrl }.getOrNull()

    /**
     * Builds the portal's login URL, with the view's page URL-encoded as returnURL. For example,
     * view "usage&number=5550100101" ends in "view%3Dusage%26number%3D5550100101", and the base
     * URL's own ":" and "/" become %3A and %2F.
     */
    private fun portal(id: String, view: String) = "${Constants.baseUrl}es/index.php?option=com_selfcare&task=login&userid=$id&returnURL=" +
        URLEncoder.encode("${Constants.baseUrl}es/index.php?option=com_selfcare&view=$view", "utf-8")

    private fun assertPage(a: MainActivity, expected: String) {
        // A timeout from idleUntil is swallowed here, so the failure reports the expected and the
        // actual URL instead of a bare timeout.
        runCatching { idleUntil { url(a) == expected } }
        assertEquals(expected, url(a))
    }

    /**
     * Setting the selected id runs the item's listener, as a tap would.
     */
    private fun item(a: MainActivity, id: Int) { a.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id }

    private fun tab(a: MainActivity, i: Int) = a.findViewById<TabLayout>(R.id.aMain_tablayout).getTabAt(i)!!.select()

    private fun click(a: MainActivity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Reads the activity's private loader dialog by reflection. This fails if no field has that
     * name.
     */
    private fun loaderShown(a: MainActivity) = ReflectionHelpers.getField<Dialog>(a, "mDialog").isShowing

    /** Once the page has finished, a page chosen with no network shows its dialog and no loader. */
    private fun offlineChoice(a: MainActivity, id: Int) {
        // The page is marked finished by hand, so the choice made next is not treated as happening
        // during a load.
        shadowOf(web(a)).webViewClient.onPageFinished(web(a), url(a))
        goOffline()
        item(a, id)
        // dialog() idles the looper once, so the no-internet dialog must appear without any
        // network answer.
        assertTrue(dialog(a, DialogNoInternet::class.java) != null)
        assertFalse(loaderShown(a))
    }

    /** The portal sends the page to one of its return URLs. */
    private fun portalReturns(a: MainActivity, to: String) = assertTrue(shadowOf(web(a)).webViewClient.shouldOverrideUrlLoading(web(a), object : WebResourceRequest {
        // A main-frame GET with no gesture and no redirect, pointing at the given URL. assertTrue
        // requires the client to return true, so the app handles the URL itself instead of letting
        // the page load it.
        override fun getUrl() = Uri.parse(to)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }))

    @Test
    fun mainOpensTheFirstPageOrSaysWhatIsMissing() {
        // 5550100101 is the first number the server lists for user 1001.
        assertPage(main("1001"), portal("1001", "usage&number=5550100101"))
        // The default wait would never end here, because no portal page loads, so each case waits
        // for its dialog instead.
        val ben = main("1002") { dialog(it, DialogNoSubscription::class.java) != null }
        // The web view has only been given about:blank, so no portal page was opened.
        assertEquals("about:blank", url(ben))
        whileApiDown {
            val down = main("1001") { dialog(it, DialogServerDownError::class.java) != null }
            assertEquals("about:blank", url(down))
        }
        val cara = main("1003") { dialog(it, DialogActivateSim::class.java) != null }
        assertEquals(View.VISIBLE, cara.findViewById<View>(R.id.aMain_ic_activatesim).visibility)
        assertEquals(View.VISIBLE, cara.findViewById<View>(R.id.aMain_activatesim_tv).visibility)
        dialog(cara, DialogActivateSim::class.java)!!.requireView().findViewById<View>(R.id.dActivateSim_btn_activate).performClick()
        // The dialog's activate button opens the activation page for that user id.
        assertPage(cara, portal("1003", "activation&user=1003"))
    }

    @Test
    fun lineInfoTabShowsEachSectionForTheChosenNumber() {
        val a = main("1001")
        item(a, R.id.item_personal_info)
        // Tab 0 is expected to select the usage item again.
        tab(a, 0)
        assertEquals(R.id.item_usage, a.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertPage(a, portal("1001", "usage&number=5550100101"))
        item(a, R.id.item_history)
        assertPage(a, portal("1001", "history&number=5550100101"))
        item(a, R.id.item_service)
        assertPage(a, portal("1001", "service&number=5550100101"))
        a.findViewById<Spinner>(R.id.fContent_contact_spinner).setSelection(1)
        // Choosing the second number in the spinner reloads the service page for 5550100102.
        assertPage(a, portal("1001", "service&number=5550100102"))
        click(a, R.id.aMain_ic_activatesim)
        assertPage(a, portal("1001", "activation&user=1001"))
        portalReturns(a, "https://service.example/es/index.php?go_to_usage=1&tmpl=component")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.isDestroyed && !ctl!!.get().isDestroyed)
        val cara = main("1003") { dialog(it, DialogActivateSim::class.java) != null }
        // For user 1003, the activation-success return URL is expected to load the activation page
        // again.
        portalReturns(cara, "https://service.example/es/index.php?activation_sim_success=1&tmpl=component")
        assertPage(cara, portal("1003", "activation&user=1003"))
        tab(cara, 0)
        // Tab 0 is chosen first, so the offline check runs on a line-info item.
        offlineChoice(cara, R.id.item_history)
    }

    @Test
    fun accountTabShowsInfoAndInvoicesAndDownloadsAnInvoice() {
        // Permission is granted before the activity starts, because the download writes into the
        // public Downloads folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val a = main("1001")
        item(a, R.id.item_personal_info)
        assertPage(a, portal("1001", "personalinfo&user=1001"))
        item(a, R.id.item_invoice)
        assertPage(a, portal("1001", "invoice&user=1001"))
        // A local HTTPS server with a certificate for localhost answers every path with the 9
        // bytes "PDF bytes". The declared length matches what is written.
        val cert = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("localhost"), 0), 0)
        server.httpsConfigurator = HttpsConfigurator(HandshakeCertificates.Builder().heldCertificate(cert).build().sslContext())
        server.createContext("/") { it.sendResponseHeaders(200, 9); it.responseBody.use { o -> o.write("PDF bytes".toByteArray()) } }
        server.executor = Executors.newCachedThreadPool()
        server.start()
        val trust = HttpsURLConnection.getDefaultSSLSocketFactory()
        // The default HTTPS socket factory is replaced with one that trusts that certificate. The
        // finally block restores it and stops the server, so later tests use the default again.
        HttpsURLConnection.setDefaultSSLSocketFactory(HandshakeCertificates.Builder().addTrustedCertificate(cert.certificate).build().sslSocketFactory())
        try {
            // The download is started through the web view's listener, with a content length of 9.
            // The file name is taken from the URL's last segment.
            shadowOf(web(a)).downloadListener.onDownloadStart("https://localhost:${server.address.port}/bills/inv-0001.pdf", "", "", "application/pdf", 9)
            item(a, R.id.item_personal_info) // the user leaves the page before the download ends
            // Runs the fragment swap at once, so the download must survive the page it was started
            // from being replaced.
            a.supportFragmentManager.executePendingTransactions()
            // Waits until the latest toast no longer starts with "Downloading". While there is no
            // toast at all, the comparison is not false, so the wait continues.
            idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("Downloading") == false }
        } finally {
            HttpsURLConnection.setDefaultSSLSocketFactory(trust)
            server.stop(0)
        }
        assertEquals("inv-0001.pdf successfully downloaded in Downloads", ShadowToast.getTextOfLatestToast())
        assertEquals("PDF bytes", File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "inv-0001.pdf").readText())
        offlineChoice(a, R.id.item_invoice)
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun supportTabListsHelpVideosAndOpensFaqAndChat() {
        val a = main("1001")
        tab(a, 2)
        // Empty until the list view exists, so polling can start before the fragment has a view.
        fun rows() = a.findViewById<RecyclerView?>(R.id.fVideo_recyclerView)?.let { l -> List(l.childCount) { l.getChildAt(it) } }.orEmpty()
        fun ids() = rows().map { it.findViewById<YouTubeThumbnailView>(R.id.video_item_thumbnail).videoId }
        // Each thumbnail's video id is set after its row appears, so the wait also requires that
        // no id is null.
        idleUntil { ids().size == 3 && null !in ids() }
        assertEquals(listOf("demoVideo01", "demoVideo02", "demoVideo03"), ids())
        assertEquals(listOf("Getting started with the app", "Checking your usage", "Activating a new SIM"), rows().map { it.findViewById<TextView>(R.id.video_item_title).text.toString() })
        // Playing the second row starts the player with that row's video key.
        rows()[1].findViewById<View>(R.id.video_item_playBtn).performClick()
        val player = nextStarted(a)!!
        assertEquals(YouTubeVideoPlayerActivity::class.java.name, player.component?.className)
        assertEquals("demoVideo02", player.getStringExtra("videoKey"))
        // The fragment is found by its tag, which is the class's simple name.
        val videos = a.supportFragmentManager.findFragmentByTag(VideoFragment::class.java.simpleName) as VideoFragment
        // The fragment's view is made again while the fragment lives on, and asks for the list again.
        fun listed(): Int {
            // Detaching and then attaching with commitNow destroys and rebuilds the fragment's
            // view synchronously, while the fragment itself stays.
            a.supportFragmentManager.run { beginTransaction().detach(videos).commitNow(); beginTransaction().attach(videos).commitNow() }
            idleUntil { a.findViewById<RecyclerView>(R.id.fVideo_recyclerView).adapter != null }
            return a.findViewById<RecyclerView>(R.id.fVideo_recyclerView).adapter!!.itemCount
        }
        // The presenter held before the view is rebuilt is expected to be off the event bus
        // afterwards, so it no longer receives answers.
        val first = videos.mVideoPresenter
        assertEquals(3, listed())
        assertFalse(EventBus.getDefault().isRegistered(first))
        whileApiDown { port -> // an answer without titles lists nothing and hides the loader
            val raw = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            raw.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { o -> o.write("""{"statusCode":"200","message":"success"}""".toByteArray()) } }
            raw.start()
            // The server is stopped in finally so that whileApiDown can bind its restarted server
            // to the same port.
            try { assertEquals(0, listed()) } finally { raw.stop(0) }
            assertFalse(loaderShown(a))
        }
        item(a, R.id.item_faq)
        // FAQ and chat load their pages directly, without the portal's login URL around them.
        assertPage(a, "${Constants.baseUrl}es/index.php?option=com_acnfaq&view=acnfaq&tmpl=component")
        item(a, R.id.item_chat)
        assertPage(a, "${Constants.baseUrl}App-chat.php?lang=es")
        // Pull-to-refresh is expected to be off on the chat page.
        assertEquals(false, a.findViewById<SwipeRefreshLayout>(R.id.fContent_swipeToRefresh_three).isEnabled)
        offlineChoice(a, R.id.item_faq)
    }

    @Test
    fun drawerOpensAndClosesAndShowsUserVersionAndPin() {
        val a = main("1001")
        // Opening with the settings button should show the selected colour, and closing with the
        // close icon the unselected one. The icon is expected to be tinted with a MULTIPLY filter
        // of the same colour.
        for ((button, colour) in listOf(R.id.aMain_ib_settings to R.color.selected_settings, R.id.drawer_img_close to R.color.unSelected_settings)) {
            click(a, button)
            val c = ContextCompat.getColor(a, colour)
            assertEquals(c, a.findViewById<TextView>(R.id.aMain_settings_tv).currentTextColor)
            assertEquals(PorterDuffColorFilter(c, PorterDuff.Mode.MULTIPLY), a.findViewById<ImageView>(R.id.aMain_ib_settings).colorFilter)
        }
        assertEquals("ana.demo", a.findViewById<TextView>(R.id.drawer_et_fullName).text.toString())
        assertEquals("ana@example.com", a.findViewById<TextView>(R.id.drawer_et_userName).text.toString())
        // The version label is the string resource followed by "1.0".
        assertEquals(a.getString(R.string.version) + "1.0", a.findViewById<TextView>(R.id.drawer_tv_version).text.toString())
        click(a, R.id.drawer_tv_appPin)
        val pin = nextStarted(a)!!
        assertEquals(PinActivity::class.java.name, pin.component?.className)
        // The PIN screen is told which activity opened it.
        assertEquals("MainActivity", pin.getStringExtra("sender_activity"))
    }

    @Test
    fun drawerSwitchesActAndAreSavedOnCloseAndPauseThenRestored() {
        // Location is off, so turning on the geolocation switch is expected to send the user to
        // the location settings for a result.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(false)
        val a = main("1001")
        listOf(R.id.drawer_switch_geoLocation, R.id.drawer_switch_pushNotification, R.id.drawer_switch_faceId).forEach { click(a, it) }
        shadowOf(Looper.getMainLooper()).idle()
        // Started intents are taken one by one until the location-settings one. first throws if
        // none is found, since the sequence ends at null.
        val settings = generateSequence { shadowOf(a).nextStartedActivityForResult }.first { it.intent.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }
        assertEquals(141, settings.requestCode)
        // single needs exactly one push event, which holds because the base class clears logged
        // events before each test.
        val push = FirebaseAnalytics.getInstance(a).loggedEvents.single { it.first == "Settings_Push_Notification" }
        assertEquals("Change_Push_Notification On", push.second.getString("Action"))
        // Opening and closing the drawer without animation is expected to store the switches as
        // JSON under "nav_drawer_settings".
        a.findViewById<DrawerLayout>(R.id.aMain_drawer).run { openDrawer(GravityCompat.START, false); closeDrawer(GravityCompat.START, false) }
        assertEquals(DrawerSettings(true, true, false, true, null), Gson().fromJson(SharedPrefUtils.getPrefString("nav_drawer_settings", ""), DrawerSettings::class.java))
        // This switch changes after the drawer has closed, so it is saved only when main() pauses
        // this activity.
        click(a, R.id.drawer_switch_touchId)
        val b = main("1001")
        // The new activity for the same user must come back with all four switches on.
        listOf(R.id.drawer_switch_geoLocation, R.id.drawer_switch_pushNotification, R.id.drawer_switch_faceId, R.id.drawer_switch_touchId)
            .forEach { assertTrue(b.findViewById<SwitchCompat>(it).isChecked) }
        click(b, R.id.drawer_switch_geoLocation) // no location client was built for the restored switch
        assertFalse(b.findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).isChecked)
    }

    @Test
    fun logoutKeepsTheSavedLoginOnlyWithRememberMe() {
        // Runs once without and once with remember-me. Logout must open LoginActivity and finish
        // Main in both runs, and the login is kept only in the second.
        for (remember in listOf(false, true)) {
            SharedPrefUtils.setPrefBoolean("remember_me", remember)
            val a = main("1001")
            click(a, R.id.drawer_ll_logout)
            assertEquals(LoginActivity::class.java.name, startedClass(a))
            assertTrue(a.isFinishing)
            assertEquals(remember, SharedPrefUtils.getPrefString("login_credentials", "") != "")
        }
    }

    @Test
    fun languageSpinnerRestartsMainInTheChosenLanguage() {
        // English is stored first, so the spinner's choice is a real change.
        LocaleHelper.setLocale(app, "en")
        val a = main("1001")
        assertFalse(a.isFinishing)
        // Position 2 is expected to store "es", and Main is expected to restart itself by starting
        // a new MainActivity and finishing.
        a.findViewById<Spinner>(R.id.drawer_spin_language).setSelection(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("es", LocaleHelper.getPersistedData(app, "none"))
        assertEquals(MainActivity::class.java.name, startedClass(a))
        assertTrue(a.isFinishing)
    }
}
