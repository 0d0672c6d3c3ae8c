/*
 * Typed get, set and remove helpers over one private SharedPreferences file named in Constants.
 * The file is opened lazily through the BaseApplication instance on first use and cached for the
 * process. Writes use apply, so they change memory at once and reach disk asynchronously. Reading
 * a key stored with a different type throws ClassCastException.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.content.SharedPreferences
import com.teltenix.joiselfcare.framework.BaseApplication

class SharedPrefUtils {

    companion object {

        private var mSharedPreferences: SharedPreferences? = null

        /**
         * Needs BaseApplication's attachBaseContext to have run first, or getInstance throws on
         * the unset lateinit.
         */
        private fun getSharedPreferences(): SharedPreferences {
            if (mSharedPreferences == null) {
                // Private, so only this app can read the file.
                mSharedPreferences =
                    BaseApplication.getInstance().getSharedPreferences(Constants.SharedPrefKeys.SHARED_PREF_NAME, Context.MODE_PRIVATE)
            }
            return mSharedPreferences!!
        }

        fun getPrefString(aKey: String, aDefaultVal: String): String? {
            return getSharedPreferences().getString(aKey, aDefaultVal)
        }


        fun setPrefString(aKey: String, aVal: String) {
            getSharedPreferences().edit().putString(aKey, aVal).apply()
        }

        /**
         * All three remove methods behave the same; the type in the name makes no difference.
         */
        fun removePrefString(aKey: String) {
            getSharedPreferences().edit().remove(aKey).apply()
        }

        fun setPrefBoolean(aKey: String, aVal: Boolean) {
            getSharedPreferences().edit().putBoolean(aKey, aVal).apply()
        }

        fun getPrefBoolean(aKey: String, aVal: Boolean): Boolean {
            return getSharedPreferences().getBoolean(aKey, aVal)
        }

        fun removePrefBoolean(aKey: String) {
            getSharedPreferences().edit().remove(aKey).apply()
        }

        /**
         * The return type is nullable, though getInt always yields an Int.
         */
        fun getPrefInt(aKey: String, aDefaultVal: Int): Int? {
            return getSharedPreferences().getInt(aKey, aDefaultVal)
        }

        fun setPrefInt(aKey: String, aVal: Int) {
            getSharedPreferences().edit().putInt(aKey, aVal).apply()
        }

        fun removePrefInt(aKey: String) {
            getSharedPreferences().edit().remove(aKey).apply()
        }


    }
}
