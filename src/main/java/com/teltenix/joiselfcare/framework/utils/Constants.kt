/*
 * Holds shared string keys and integer identifiers: service base URLs, the splash duration in
 * milliseconds, bundle extra keys, login types, tab indices, page ids, and SharedPreferences file
 * and key names.
 */
package com.teltenix.joiselfcare.framework.utils

object Constants {

    /**
     * A getter, so the literal is returned on each access; it differs from BASE_URL, which as a
     * const is inlined into callers at compile time.
     */
    val baseUrl: String? get() = "https://service.example/"
    const val BASE_URL = "https://staging.service.example/"
    /**
     * 3000 milliseconds, that is three seconds.
     */
    const val SPLASH_TIMER : Long = 3000

    class BundleKeys {
        companion object {
            const val FORGOT_PASSWORD_EMAIL = "forgotPasswordEmail"
            const val MESSAGE_ACTIVITY_FRAGMENT = "activityToFragment"
            const val VALIDATION_MESSAGE = "validationMessage"
            const val MOVE_TO_LOGIN = "moveToLogin"
            const val VIDEO_KEY = "videoKey"
            const val SENDER_ACTIVITY = "sender_activity"
            const val OPERATION_ADD_OR_EDIT = "operation"
        }
    }

    /**
     * Three distinct values, 0 to 2; anything stored under these ids must be read back with the
     * same mapping.
     */
    class LoginTypeIdentifier {
        companion object {
            const val SIMPLE_LOGIN = 0
            const val FB_LOGIN = 1
            const val GOOGLE_LOGIN = 2
        }
    }

    /**
     * Tab indices 0 to 2, each distinct.
     */
    class TabIdentifier {
        companion object {
            const val LINE_INFO = 0
            const val ACC_INFO = 1
            const val SUPPORT = 2
        }
    }

    /**
     * 0 is reserved for no page; real pages run from 1 through 9.
     */
    class PageIdentifier {
        companion object {
            const val NO_PAGE = 0
            const val USAGE = 1
            const val HISTORY = 2
            const val SERVICE = 3
            const val PERSONAL_INFO = 4
            const val TRACKING = 5
            const val INVOICE = 6
            const val FAQ = 7
            const val CHAT = 8
            const val ACTIVATE_SIM = 9
        }
    }

    /**
     * SHARED_PREF_NAME names the file that SharedPrefUtils opens; LocaleHelper writes
     * SELECTED_LANG into the default preferences file instead, which is a separate store.
     */
    class SharedPrefKeys {
        companion object {
            const val SHARED_PREF_NAME = "joi_preferences"
            const val LOGIN_CREDENTIALS = "login_credentials"
            const val FB_CREDENTIALS = "fb_credentials"
            const val GOOGLE_CREDENTIALS = "google_credentials"
            const val APP_PIN = "app_pin"
            const val CURRENT_LINE_INFO_PAGE = "current_line_info_page"
            const val CURRENT_ACC_INFO_PAGE = "current_acc_info_page"
            const val CURRENT_SUPPORT_PAGE = "current_support_page"
            const val NAV_DRAWER_SETTINGS = "nav_drawer_settings"
            const val LOGIN_PASSWORD = "login_password"
            const val REMEMBER_ME = "remember_me"
            const val SELECTED_NUMBER = "selected_number"
            const val IS_USER_LOGGED_OUT = "is_user_logged_out"
            const val SELECTED_LANG = "selected_lang"
            const val URLS = "urls"
        }
    }


}
