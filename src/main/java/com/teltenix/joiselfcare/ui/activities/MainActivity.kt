/*
 * Runs the signed-in home screen: a tab bar and a bottom navigation bar pick which fragment fills
 * the main frame, and a side drawer holds settings switches, the language spinner, the app PIN
 * link and logout. On start it asks MainPresenter for data; the response is stored in
 * mResponseJSON and handed to every fragment it creates, and it decides whether the activate-SIM
 * or no-subscription dialog appears. Drawer switch states live in the m* flags and are saved as
 * JSON to shared preferences when the drawer closes and in onPause, then read back in onCreate.
 * The geolocation switch drives a GoogleApiClient connection whose onConnected callback checks
 * device location settings. The results of permission and resolution requests return through
 * onRequestPermissionsResult and onActivityResult.
 */
package com.teltenix.joiselfcare.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.view.menu.MenuItemImpl
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.SwitchCompat
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment

import com.teltenix.joiselfcare.R
import com.teltenix.joiselfcare.communication.FragmentToActivity
import com.teltenix.joiselfcare.framework.utils.Constants
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.teltenix.joiselfcare.framework.utils.SharedPrefUtils
import com.teltenix.joiselfcare.model.entities.request.main.MainRequest
import com.teltenix.joiselfcare.model.entities.response.MessageEvent
import com.teltenix.joiselfcare.model.entities.response.main.MainResponse
import com.teltenix.joiselfcare.model.entities.response.main.ResponseJSON
import com.teltenix.joiselfcare.model.entities.response.login.ResponseJSON as LoginResponseJSON
import com.teltenix.joiselfcare.model.sharedpref.DrawerSettings
import com.teltenix.joiselfcare.model.thirdpartyapi.response.GoogleOrFbResponse
import com.teltenix.joiselfcare.mvp.presenters.MainPresenter
import com.teltenix.joiselfcare.mvp.views.MainView
import com.teltenix.joiselfcare.ui.fragments.DialogActivateSim
import com.teltenix.joiselfcare.ui.fragments.DialogNoSubscription
import com.teltenix.joiselfcare.ui.fragments.DialogServerDownError
import com.teltenix.joiselfcare.ui.fragments.FragmentAccInfo
import com.teltenix.joiselfcare.ui.fragments.FragmentLineInfo
import com.teltenix.joiselfcare.ui.fragments.FragmentSupport
import com.teltenix.joiselfcare.ui.fragments.VideoFragment
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson

/**
 * The same instance acts as switch listener, Google API client callback, presenter view and target
 * for dialog fragments, so these callbacks all share the fields below.
 */
class MainActivity : AppBaseActivity(),
        CompoundButton.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, MainView, FragmentToActivity {

    /**
     * Suspension is not handled; the client stays as it is until createLocationSettingsRequest,
     * closeLocationService or onDestroy disconnects it.
     */
    override fun onConnectionSuspended(p0: Int) {
    }

    /**
     * On a failed connection onConnected never runs, so no settings check is made and the
     * geolocation switch keeps its state.
     */
    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    /**
     * Indexes 0, 1 and 2 are read in onRequestPermissionsResult to decide whether to show the
     * "Unable to get Permission" toast; checkAndRequestPermissions requests only fine location and
     * storage.
     */
    private var permissionsRequired = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private lateinit var mLocationRequest: LocationRequest
    private lateinit var mGoogleApiClient: GoogleApiClient
    /**
     * These four flags mirror the drawer switches; onCheckedChanged updates them and
     * saveDrawerSettings persists them, so the saved state follows the switches rather than the
     * views.
     */
    private var mIsGeoLocation = false
    private var mIsPushNotification = false
    private var mIsTouchId = false
    private var mIsFaceId = false
    /**
     * Stays null until the user picks a language in this instance, and is saved with the other
     * drawer settings as it stands.
     */
    private var mLanguageSelected: String? = null
    /**
     * Lets the spinner listener skip the callback that fires when the spinner is first laid out,
     * so opening the screen does not restart it in a new locale.
     */
    private var mSpinnerFirstCall = true
    /**
     * Request code for the location-settings resolution dialog; onActivityResult matches it to set
     * the geolocation switch.
     */
    private val LOCATION_REQUEST = 141
    /**
     * Holds the last successful response; it is null until onMainResponseSuccess runs, and
     * fragments created earlier receive null.
     */
    private var mResponseJSON: ResponseJSON? = null
    /**
     * Request code for the runtime permission request in checkAndRequestPermissions.
     */
    private val PERMISSION_LOCATION: Int = 151
    /**
     * Request code for the browser opened from the no-subscription dialog; onActivityResult logs
     * out on it only when mIsNoSubscription is true.
     */
    private val OPEN_CHROME: Int = 111
    /**
     * Set just before the browser is launched and cleared if launching fails, so only a return
     * from that launch triggers logout.
     */
    private var mIsNoSubscription: Boolean = false
    /**
     * Set by notifyActivity when the user taps activate SIM in a dialog; the next successful
     * response opens the activate-SIM page instead of showing the dialog again, then clears it.
     */
    private var mIs_activatesim_clicked: Boolean = false
    /**
     * Shared by every JSON read and write of preferences in this class.
     */
    private val mGson: Gson by lazy {
        Gson()
    }

    private val mMainPresenter: MainPresenter by lazy {
        // The presenter is given this activity as its MainView, so the response to getAllUrls
        // comes back through onMainResponseSuccess or onMainResponseFailure.
        MainPresenter(this)
    }

    /**
     * The order matters: setDrawerValue restores the switch states before clickEvents attaches
     * their change listener, so restoring does not start location requests or log analytics
     * events.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setPresenter(mMainPresenter)

        // Clears the number chosen on a previous visit so fragments start without one.
        clearSelectedNumber()

        setDrawerSwitchFontFamily()

        getAllUrls()

        checkIfDeviceFingerprintCompatible()

        permissionsCheck()

        setEditTextValues()

        setDrawerValue()

        clickEvents()

        val aMain_tablayout: TabLayout = findViewById(R.id.aMain_tablayout)
        // The tab listener is registered in clickEvents above, so this selection reaches it, and
        // it inflates the matching bottom menu and loads the page.
        aMain_tablayout.getTabAt(Constants.TabIdentifier.ACC_INFO)!!.select()

        setDrawerListener()

        setSpinnerItemSelectedListener()
    }

    /**
     * Below Android M permissions are granted at install, and this branch makes no permission
     * request and no location settings request on start.
     */
    private fun permissionsCheck() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When a permission is still missing, the settings request waits for
            // onRequestPermissionsResult instead.
            if (checkAndRequestPermissions()) {
                createLocationSettingsRequest()
            }
        }
    }

    private fun clearSelectedNumber() {
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER)
    }

    private fun setDrawerSwitchFontFamily() {
        findViewById<SwitchCompat>(R.id.drawer_switch_marketing_message).typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        findViewById<SwitchCompat>(R.id.drawer_switch_pushNotification).typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        findViewById<SwitchCompat>(R.id.drawer_switch_touchId).typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
        findViewById<SwitchCompat>(R.id.drawer_switch_faceId).typeface = ResourcesCompat.getFont(this, R.font.rubik_medium)
    }

    private fun getAllUrls() {
        // The two strings name the service module and action the presenter should call; the same
        // request is sent again when activate SIM is clicked.
        mMainPresenter.getUrls(MainRequest("com_acnapi", "getUrl"))
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private fun checkAndRequestPermissions(): Boolean {
        val locationPermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val storagePermission: Int = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val listPermissionNeeded = ArrayList<String>()

        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        if (locationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (listPermissionNeeded.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionNeeded.toTypedArray(), PERMISSION_LOCATION)
            return false
        }
        return true
    }

    /**
     * Fills the drawer's name and e-mail fields from stored Facebook, Google and app-login data.
     * Each present source overwrites the previous one, so app login wins over Google, which wins
     * over Facebook.
     */
    private fun setEditTextValues() {

        // Gson returns null for an empty string, so a missing preference, read with a default of
        // "", leaves the fields untouched.
        val mFbCredentials: GoogleOrFbResponse? = mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.FB_CREDENTIALS, ""), GoogleOrFbResponse::class.java)
        val mGooleCredentials: GoogleOrFbResponse? = mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.GOOGLE_CREDENTIALS, ""), GoogleOrFbResponse::class.java)

        if (mFbCredentials != null) {
            findViewById<TextInputEditText>(R.id.drawer_et_fullName).setText(mFbCredentials.userName)
            findViewById<TextInputEditText>(R.id.drawer_et_userName).setText(mFbCredentials.email)
        }

        if (mGooleCredentials != null) {
            findViewById<TextInputEditText>(R.id.drawer_et_fullName).setText(mGooleCredentials.userName)
            findViewById<TextInputEditText>(R.id.drawer_et_userName).setText(mGooleCredentials.email)
        }

        val loginResponse: LoginResponseJSON? = mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS, ""), LoginResponseJSON::class.java)

        if (loginResponse != null) {
            findViewById<TextInputEditText>(R.id.drawer_et_fullName).setText(loginResponse.username)
            findViewById<TextInputEditText>(R.id.drawer_et_userName).setText(loginResponse.email)
        }

        try {
            // The version label is the localized prefix joined directly to the installed
            // versionName; if the package lookup fails the label keeps its layout text.
            findViewById<AppCompatTextView>(R.id.drawer_tv_version).text = getString(R.string.version) +
                    packageManager.getPackageInfo(packageName, 0).versionName

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the touch ID switch and both of its dividers when the device has no fingerprint
     * hardware, or has hardware but no enrolled fingerprint; otherwise the layout's visibility is
     * kept.
     */
    private fun checkIfDeviceFingerprintCompatible() {

        val fingerPrintCompat: FingerprintManagerCompat = FingerprintManagerCompat.from(this)

        // Condition to check if fingerprint scanner is present
        if (!fingerPrintCompat.isHardwareDetected) {
            findViewById<SwitchCompat>(R.id.drawer_switch_touchId).visibility = View.GONE
            findViewById<View>(R.id.drawer_horizotal_divider_three).visibility = View.GONE
            findViewById<View>(R.id.drawer_horizotal_divider_four).visibility = View.GONE
        } else {
            // Condition to check if fingerprint has been set
            if (!fingerPrintCompat.hasEnrolledFingerprints()) {
                findViewById<SwitchCompat>(R.id.drawer_switch_touchId).visibility = View.GONE
                findViewById<View>(R.id.drawer_horizotal_divider_three).visibility = View.GONE
                findViewById<View>(R.id.drawer_horizotal_divider_four).visibility = View.GONE
            }
        }
    }

    private fun setSpinnerItemSelectedListener() {
        findViewById<AppCompatSpinner>(R.id.drawer_spin_language).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The first call comes from the initial layout, not from the user
                if (!mSpinnerFirstCall) {
                    // The position indexes the same string array as the spinner, and both the
                    // English and Spanish spellings of each name are checked because the array
                    // text depends on the current locale.
                    mLanguageSelected = resources.getStringArray(R.array.language_array)[position]
                    // Any other entry changes nothing; a match restarts the screen through
                    // updateViews.
                    if (mLanguageSelected == "ENGLISH" || mLanguageSelected == "INGLÉS") {
                        updateViews("en")
                    } else if (mLanguageSelected == "SPANISH" || mLanguageSelected == "ESPAÑOL") {
                        updateViews("es")
                    }
                } else {
                    mSpinnerFirstCall = false
                }
            }
        }
    }


    /**
     * Keeps the settings icon and label colors in step with the drawer, and saves the drawer
     * settings each time it closes, so a change is stored even if the user never leaves the
     * screen.
     */
    private fun setDrawerListener() {
        val aMain_drawer: DrawerLayout = findViewById(R.id.aMain_drawer)
        aMain_drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerClosed(drawerView: View) {
                // The tint on the icon is applied only from Lollipop on, while the label color
                // changes on every version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<AppCompatImageView>(R.id.aMain_ib_settings).setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.unSelected_settings), PorterDuff.Mode.MULTIPLY)
                }
                findViewById<AppCompatTextView>(R.id.aMain_settings_tv).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.unSelected_settings))
                saveDrawerSettings()
            }

            override fun onDrawerOpened(drawerView: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    findViewById<AppCompatImageView>(R.id.aMain_ib_settings).setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.selected_settings), PorterDuff.Mode.MULTIPLY)
                }
                findViewById<AppCompatTextView>(R.id.aMain_settings_tv).setTextColor(ContextCompat.getColor(this@MainActivity, R.color.selected_settings))
            }
        })
    }

    private fun saveDrawerSettings() {
        saveToPreference(DrawerSettings(mIsGeoLocation, mIsPushNotification, mIsTouchId, mIsFaceId, mLanguageSelected))
    }

    /**
     * Restores the four switch flags and checked states from the saved JSON; the language is not
     * restored here. Any parse error is logged and the defaults stay.
     */
    private fun setDrawerValue() {
        try {
            val settingsDrawer: DrawerSettings? = mGson.fromJson(SharedPrefUtils.getPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, ""), DrawerSettings::class.java)
            if (settingsDrawer != null) {
                mIsGeoLocation = settingsDrawer.isGeoLocation
                mIsPushNotification = settingsDrawer.isPushNotification
                mIsFaceId = settingsDrawer.isFaceId
                mIsTouchId = settingsDrawer.isTouchId
                findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).isChecked = settingsDrawer.isGeoLocation
                findViewById<SwitchCompat>(R.id.drawer_switch_pushNotification).isChecked = settingsDrawer.isPushNotification
                findViewById<SwitchCompat>(R.id.drawer_switch_touchId).isChecked = settingsDrawer.isTouchId
                findViewById<SwitchCompat>(R.id.drawer_switch_faceId).isChecked = settingsDrawer.isFaceId
            }

        } catch (ex: Exception) {
            Log.e("No Preference added", ex.message)
        }

    }

    /**
     * Stores the whole settings object as one JSON string, replacing what was saved before.
     */
    private fun saveToPreference(drawerSettings: DrawerSettings) {
        val drawerSettingJson: String = mGson.toJson(drawerSettings)
        SharedPrefUtils.setPrefString(Constants.SharedPrefKeys.NAV_DRAWER_SETTINGS, drawerSettingJson)
    }

    /**
     * Registers listeners for the tabs, the bottom menu, the drawer controls, the activate-SIM
     * icon and label, the four switches and logout.
     */
    private fun clickEvents() {
        val aMain_tablayout: TabLayout = findViewById(R.id.aMain_tablayout)
        val bottomNavigation: BottomNavigationView = findViewById(R.id.bottomNavigation)
        val aMain_ib_settings: AppCompatImageView = findViewById(R.id.aMain_ib_settings)
        val aMain_settings_tv: AppCompatTextView = findViewById(R.id.aMain_settings_tv)
        val aMain_drawer: DrawerLayout = findViewById(R.id.aMain_drawer)

        aMain_tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Each tab swaps in its own bottom menu and then selects the last page stored for that
            // tab. Setting selectedItemId calls the bottom navigation listener below, which
            // replaces the fragment.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                showLoader()
                if (tab?.position == Constants.TabIdentifier.LINE_INFO) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_line_info)

                    // The stored page defaults to USAGE, and any unknown value also falls back to
                    // usage.
                    when (SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE, Constants.PageIdentifier.USAGE)!!) {

                        Constants.PageIdentifier.USAGE -> {
                            bottomNavigation.selectedItemId = R.id.item_usage
                        }
                        Constants.PageIdentifier.HISTORY -> {
                            bottomNavigation.selectedItemId = R.id.item_history
                        }
                        Constants.PageIdentifier.SERVICE -> {
                            bottomNavigation.selectedItemId = R.id.item_service
                        }
                        else -> bottomNavigation.selectedItemId = R.id.item_usage
                    }
                    // Switching tabs leaves the activate-SIM page, so its highlight is reset.
                    changeActivateSimColorDefault()
                } else if (tab?.position == Constants.TabIdentifier.ACC_INFO) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_acc_info)

                    when (SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE, Constants.PageIdentifier.PERSONAL_INFO)!!) {

                        Constants.PageIdentifier.PERSONAL_INFO -> {
                            bottomNavigation.selectedItemId = R.id.item_personal_info
                        }
                        Constants.PageIdentifier.INVOICE -> {
                            bottomNavigation.selectedItemId = R.id.item_invoice
                        }
                        else -> bottomNavigation.selectedItemId = R.id.item_personal_info
                    }
                    changeActivateSimColorDefault()
                } else if (tab?.position == Constants.TabIdentifier.SUPPORT) {
                    bottomNavigation.menu.clear()
                    bottomNavigation.inflateMenu(R.menu.menu_support)

                    // The support tab defaults to NO_PAGE, which falls into the else branch and
                    // opens the video page; only FAQ and chat are remembered.
                    when (SharedPrefUtils.getPrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE, Constants.PageIdentifier.NO_PAGE)!!) {

                        Constants.PageIdentifier.FAQ -> {
                            bottomNavigation.selectedItemId = R.id.item_faq
                        }
                        Constants.PageIdentifier.CHAT -> {
                            bottomNavigation.selectedItemId = R.id.item_chat
                        }
                        else -> bottomNavigation.selectedItemId = R.id.item_video
                    }
                    changeActivateSimColorDefault()
                }
            }
        })

        bottomNavigation.setOnNavigationItemSelectedListener(object : BottomNavigationView.OnNavigationItemSelectedListener {
            // Each known item resets the activate-SIM highlight and replaces the main frame with
            // the matching fragment, passing the current response. Returning true marks the item
            // as selected; an unknown id returns false and leaves the selection unchanged.
            override fun onNavigationItemSelected(item: MenuItem): Boolean {

                when (item.itemId) {

                    R.id.item_usage -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_history -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.HISTORY, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_service -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.SERVICE, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_personal_info -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentAccInfo.route(Constants.PageIdentifier.PERSONAL_INFO, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_invoice -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentAccInfo.route(Constants.PageIdentifier.INVOICE, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_video -> {
                        changeActivateSimColorDefault()
                        // Clears the stored support page, so returning to the support tab opens
                        // video again.
                        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE)
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, VideoFragment(), VideoFragment::class.java.simpleName).commit()
                        return true
                    }

                    R.id.item_faq -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentSupport.route(Constants.PageIdentifier.FAQ, mResponseJSON)).commit()
                        return true
                    }
                    R.id.item_chat -> {
                        changeActivateSimColorDefault()
                        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentSupport.route(Constants.PageIdentifier.CHAT, mResponseJSON)).commit()
                        return true
                    }
                }
                return false
            }
        })

        // The icon is highlighted here before opening, and onDrawerOpened sets the same colors
        // again.
        aMain_ib_settings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.selected_settings), PorterDuff.Mode.MULTIPLY)
                }
                aMain_settings_tv.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.selected_settings))
                aMain_drawer.openDrawer(findViewById<NavigationView>(R.id.aMain_nav_view), true)
            }
        })

        findViewById<AppCompatImageView>(R.id.drawer_img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    aMain_ib_settings.setColorFilter(ContextCompat.getColor(this@MainActivity, R.color.unSelected_settings), PorterDuff.Mode.MULTIPLY)
                }
                aMain_settings_tv.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.unSelected_settings))
                aMain_drawer.closeDrawers()
            }
        })

        findViewById<AppCompatTextView>(R.id.drawer_tv_appPin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The sender extra tells the PIN screen it was opened from here; this activity
                // stays on the back stack.
                val pinIntent = Intent(this@MainActivity, PinActivity::class.java)
                pinIntent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, MainActivity::class.java.simpleName)
                startActivity(pinIntent)
            }

        })

        findViewById<AppCompatImageView>(R.id.aMain_ic_activatesim).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                loadActivateSim()
            }
        })

        findViewById<AppCompatTextView>(R.id.aMain_activatesim_tv).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                loadActivateSim()
            }
        })

        // These share onCheckedChanged, which tells them apart by view id.
        findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.drawer_switch_pushNotification).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.drawer_switch_faceId).setOnCheckedChangeListener(this)
        findViewById<SwitchCompat>(R.id.drawer_switch_touchId).setOnCheckedChangeListener(this)

        findViewById<LinearLayoutCompat>(R.id.drawer_ll_logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                logoutUser()
            }
        })
    }

    /**
     * Clears the selected number and the app PIN and marks the user as logged out. Stored login
     * credentials are kept only when remember me is set, in which case the login screen is also
     * told this activity sent it.
     */
    private fun logoutUser() {
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.SELECTED_NUMBER)
        SharedPrefUtils.setPrefBoolean(Constants.SharedPrefKeys.IS_USER_LOGGED_OUT, true)
        SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.APP_PIN)

        if (SharedPrefUtils.getPrefBoolean(Constants.SharedPrefKeys.REMEMBER_ME, false)) {
            val aLoginIntent = Intent(this@MainActivity, LoginActivity::class.java)
            aLoginIntent.putExtra(Constants.BundleKeys.SENDER_ACTIVITY, MainActivity::class.java.simpleName)
            startActivity(aLoginIntent)
            finish()
        } else {
            SharedPrefUtils.removePrefString(Constants.SharedPrefKeys.LOGIN_CREDENTIALS)
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            finish()
        }
    }

    /**
     * The icon tint changes only from Lollipop on and the label color only from M on, because the
     * themed getColor overload used for the label exists from M.
     */
    private fun changeActivateSimColorDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppCompatImageView>(R.id.aMain_ic_activatesim).setColorFilter(ContextCompat.getColor(this, R.color.unSelected_settings), PorterDuff.Mode.MULTIPLY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<AppCompatTextView>(R.id.aMain_activatesim_tv).setTextColor(resources.getColor(R.color.unSelected_settings, null))
        }
    }

    /**
     * Clears the bottom menu selection, highlights the activate-SIM controls and shows the
     * activate-SIM page of FragmentLineInfo in the main frame.
     */
    private fun loadActivateSim() {
        unSelectBottomNavItem()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById<AppCompatImageView>(R.id.aMain_ic_activatesim).setColorFilter(ContextCompat.getColor(this, R.color.selected_settings), PorterDuff.Mode.MULTIPLY)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<AppCompatTextView>(R.id.aMain_activatesim_tv).setTextColor(resources.getColor(R.color.selected_settings, null))
        }

        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.ACTIVATE_SIM, mResponseJSON)).commit()
    }

    @SuppressLint("RestrictedApi")
    private fun unSelectBottomNavItem() {
        // No bottom item should look selected while the activate-SIM page, which is not in the
        // menu, is shown.
        val bottomNavigation: BottomNavigationView = findViewById(R.id.bottomNavigation)
        val menu: Menu = bottomNavigation.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            // Exclusive checkable items can't be unchecked directly
            (item as? MenuItemImpl)?.run {
                // Exclusivity is restored afterwards, so tapping an item later still selects only
                // that one.
                isExclusiveCheckable = false
                isChecked = false
                isExclusiveCheckable = true
            }
        }
    }

    /**
     * The switch is matched by id against each drawer switch. Geolocation also starts or stops the
     * location settings flow and push notification logs an event; face ID and touch ID only update
     * their flags. Setting a switch to the value it already has does not call this method.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView!!.id == findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).id) {
            if (!isChecked) {
                // Turning geolocation off disconnects the client; turning it on builds a new
                // client and checks settings.
                closeLocationService()
            } else {
                createLocationSettingsRequest()
            }
            mIsGeoLocation = isChecked
        } else if (buttonView.id == findViewById<SwitchCompat>(R.id.drawer_switch_pushNotification).id) {
            logPushNotificationEventToFirebase(isChecked)
            mIsPushNotification = isChecked
        } else if (buttonView.id == findViewById<SwitchCompat>(R.id.drawer_switch_faceId).id) {
            mIsFaceId = isChecked
        } else if (buttonView.id == findViewById<SwitchCompat>(R.id.drawer_switch_touchId).id) {
            mIsTouchId = isChecked
        }
    }

    /**
     * Logs the push switch change with the new state as "On" or "Off" in the action text; nothing
     * is logged if the analytics instance is null.
     */
    private fun logPushNotificationEventToFirebase(aIsChecked: Boolean) {
        //Firebase
        val params = Bundle()
        val switchState = if (aIsChecked) "On" else "Off"
        params.putString("Category", "Click.Settings")
        params.putString("Action", "Change_Push_Notification $switchState")
        params.putString("Label", "Settings")
        mFirebaseAnalytics?.logEvent("Settings_Push_Notification", params)
        //Firebase ends
    }

    private fun closeLocationService() {
        // mGoogleApiClient is lateinit and is built only in createLocationSettingsRequest; a switch
        // restored as on may have none to disconnect.
        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.disconnect()
        logGeoEventToFirebase("Off")
    }

    /**
     * The new locale is stored and a fresh instance of this screen is started, then this one
     * finishes, so all views are inflated again in the new language.
     */
    private fun updateViews(aLanguage: String) {
        logLanguageEventToFirebase(aLanguage)
        LocaleHelper.setLocale(this, aLanguage)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun logLanguageEventToFirebase(aLanguage: String) {
        //Firebase
        val params = Bundle()
        params.putString("Category", "Click.Settings")
        params.putString("Action", "Change_Language_$aLanguage")
        params.putString("Label", "Settings")
        mFirebaseAnalytics?.logEvent("Settings_Change_Language", params)
        //Firebase ends
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it leave the screen.
     */
    override fun onBackPressed() {
        val aMain_drawer: DrawerLayout = findViewById(R.id.aMain_drawer)
        if (aMain_drawer.isDrawerOpen(GravityCompat.START)) {
            aMain_drawer.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Saving before super.onPause keeps the switch flags current even when the drawer is still
     * open as the screen leaves.
     */
    override fun onPause() {
        saveDrawerSettings()
        super.onPause()
    }

    private fun createLocationSettingsRequest() {
        // Each call disconnects the previous client, then builds and connects a new one.
        // onConnected continues the settings check once the connection is up.
        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.disconnect()
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build()

        mGoogleApiClient.connect()
    }

    /**
     * Runs once the client connects and asks whether device settings suit a high-accuracy request
     * with a 30 000 ms interval (30 * 1000) and a 5 000 ms fastest interval. setAlwaysShow(true)
     * asks for the resolution dialog to be shown whenever it is needed.
     */
    override fun onConnected(p0: Bundle?) {
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = 30 * 1000.toLong()
        mLocationRequest.fastestInterval = 5 * 1000.toLong()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

        val builder: LocationSettingsRequest.Builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)
        builder.setAlwaysShow(true)
        val client: SettingsClient = LocationServices.getSettingsClient(this)
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())

        // If settings already fit, the switch is turned on. When it was off, that change calls
        // onCheckedChanged, which sets mIsGeoLocation and issues one more settings request.
        task.addOnSuccessListener(object : OnSuccessListener<LocationSettingsResponse> {
            override fun onSuccess(response: LocationSettingsResponse?) {
                logGeoEventToFirebase("On")
                findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).isChecked = true
            }
        })

        task.addOnFailureListener(object : OnFailureListener {
            override fun onFailure(exception: Exception) {
                // Only a resolvable failure shows the system dialog, whose answer arrives in
                // onActivityResult with LOCATION_REQUEST; other failures leave the switch as it
                // is.
                if (exception is ResolvableApiException) {
                    try {
                        exception.startResolutionForResult(this@MainActivity, LOCATION_REQUEST)
                    } catch (sendEx: IntentSender.SendIntentException) {
                        // Ignore the error.
                    }
                }
            }
        })
    }

    /**
     * Logs the geolocation state as "On" or "Off" in the action text; nothing is logged if the
     * analytics instance is null.
     */
    private fun logGeoEventToFirebase(aGeoCondition: String) {
        //Firebase
        val params = Bundle()
        params.putString("Category", "Click.Settings")
        params.putString("Action", "GeoLocation $aGeoCondition")
        params.putString("Label", "Settings")
        mFirebaseAnalytics?.logEvent("Settings_GeoLocation", params)
        //Firebase ends
    }

    /**
     * For the location dialog, OK turns the geolocation switch on and cancel turns it off, each
     * logging an event; if the switch changes, onCheckedChanged updates mIsGeoLocation and
     * connects or disconnects. Other result codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LOCATION_REQUEST) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    logGeoEventToFirebase("On")
                    findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).isChecked = true
                }

                Activity.RESULT_CANCELED -> {
                    logGeoEventToFirebase("Off")
                    findViewById<SwitchCompat>(R.id.drawer_switch_geoLocation).isChecked = false
                }
            }
        } else if (requestCode == OPEN_CHROME && mIsNoSubscription) {
            logoutUser()
        }
    }

    /**
     * allSuccess starts false and becomes true only after a granted entry; the first denied entry
     * breaks with false. Example: [granted, denied] ends false, and an empty result array, as
     * after a cancelled request, also stays false.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_LOCATION) {
            var allSuccess = false
            for (i in grantResults.indices) {

                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allSuccess = false
                    break
                }
                allSuccess = true
            }

            if (allSuccess) {
                createLocationSettingsRequest()
            } else {
                // The toast appears only when none of the three permissions would show a
                // rationale.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
                    Toast.makeText(applicationContext, "Unable to get Permission", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * An activation need wins over everything: with it, the activate-SIM page opens if the user
     * just asked for it, otherwise the activate-SIM dialog shows over usage. Without it, a null or
     * empty subscription shows the no-subscription dialog over an empty page, and any subscription
     * shows usage.
     */
    override fun onMainResponseSuccess(aMainResponse: MainResponse?) {
        mResponseJSON = aMainResponse?.responseJSON
        if (!setActivationButtonToggle()) {
            if (mResponseJSON?.subscription.isNullOrEmpty()) {

                showCustomDialog(DialogNoSubscription::class.java, null)
                supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.NO_PAGE, mResponseJSON)).commit()
            } else {
                supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)).commit()
            }
        } else {
            if (mIs_activatesim_clicked) {
                loadActivateSim()
                mIs_activatesim_clicked = false
            } else {
                showCustomDialog(DialogActivateSim::class.java, null)
                supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.USAGE, mResponseJSON)).commit()
            }
        }
    }

    /**
     * need_activation true shows the activate-SIM icon and label and returns true; a null or false
     * value, or a missing response, hides them and returns false.
     */
    private fun setActivationButtonToggle(): Boolean {
        return if (mResponseJSON?.other?.need_activation == true) {
            findViewById<AppCompatImageView>(R.id.aMain_ic_activatesim).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.aMain_activatesim_tv).visibility = View.VISIBLE
            true
        } else if (mResponseJSON?.other?.need_activation != null && mResponseJSON?.other?.need_activation != false) {
            false
        } else {
            findViewById<AppCompatImageView>(R.id.aMain_ic_activatesim).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.aMain_activatesim_tv).visibility = View.GONE
            false
        }
    }

    /**
     * Shows the server-down dialog over an empty line-info page; the fragment receives whatever
     * response an earlier success stored, possibly null.
     */
    override fun onMainResponseFailure(aMessageEvent: MessageEvent) {
        showCustomDialog(DialogServerDownError::class.java, null)
        supportFragmentManager.beginTransaction().replace(R.id.aMain_frameLayout, FragmentLineInfo.route(Constants.PageIdentifier.NO_PAGE, mResponseJSON)).commit()
    }


    override fun onDestroy() {

        // Clearing the stored pages makes the next launch start each tab at its default page.
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_LINE_INFO_PAGE)
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_ACC_INFO_PAGE)
        SharedPrefUtils.removePrefInt(Constants.SharedPrefKeys.CURRENT_SUPPORT_PAGE)

        if (::mGoogleApiClient.isInitialized) mGoogleApiClient.disconnect()
        super.onDestroy()
    }

    /**
     * A true activate_sim_clicked flag requests the data again and sets mIs_activatesim_clicked so
     * the response opens the activate-SIM page. The bundle must not be null, because the !! then
     * throws.
     */
    override fun notifyActivity(aBundle: Bundle?, aDialogFragment: DialogFragment?) {
        if (aBundle?.getBoolean("activate_sim_clicked")!!) {
            getAllUrls()
            logActivateSimEventToFirebase()
            mIs_activatesim_clicked = true
        }
    }

    /**
     * Logs the activate-SIM click; nothing is logged if the analytics instance is null.
     */
    private fun logActivateSimEventToFirebase() {
        //Firebase
        val params = Bundle()
        params.putString("Category", "Click.ActivateSim")
        params.putString("Action", "Activate SIM")
        params.putString("Label", "Activate SIM")
        mFirebaseAnalytics?.logEvent("Click_Activate_Sim", params)
        //Firebase ends
    }

    /**
     * The dialog that was clicked is identified by an int flag of 1 in its bundle; a null bundle
     * or neither flag does nothing. The activate-SIM dialog is dismissed and its page opened,
     * while the no-subscription dialog opens a page in a browser.
     */
    override fun onDialogPositiveClick(aDialog: DialogFragment, aBundle: Bundle?) {
        if (aBundle != null && aBundle.getInt("from_activate_sim_dialog", 0) == 1) {
            aDialog.dismiss()
            loadActivateSim()
        } else if (aBundle != null && aBundle.getInt("from_no_subscription_dialog", 0) == 1) {
            mIsNoSubscription = true
            // The URL is the base URL followed by the persisted language code, with "es" when none
            // is stored.
            val url = Constants.baseUrl + LocaleHelper.getPersistedData(this, "es")

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                // On return, onActivityResult sees OPEN_CHROME with mIsNoSubscription set and logs
                // the user out.
                startActivityForResult(intent, OPEN_CHROME)
            } catch (e: Exception) {
                e.printStackTrace()
                mIsNoSubscription = false
                Toast.makeText(this, "Unable to open $url", Toast.LENGTH_LONG).show()
            }
        }
    }
}
