/*
 * Persists the chosen language in the default SharedPreferences and returns a context whose
 * configuration uses that locale. onAttach reads the stored language, falling back to the given or
 * device language, then setLocale writes it back and builds the context, so the first call stores
 * the fallback permanently. On API 17 and later a new configuration context is returned; on older
 * releases the resources are updated in place and the same context comes back.
 */
package com.teltenix.joiselfcare.framework.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

class LocaleHelper {

    companion object{
        fun onAttach(aContext: Context): Context {
            val lang = Locale.getDefault().language
            val recentLang = getPersistedData(aContext, lang)
            // For a missing key getString yields the non-null default, which the !! relies on.
            return setLocale(aContext, recentLang!!)
        }

        fun onAttach(aContext: Context, aDefaultLanguage: String): Context {
            val recentLang = getPersistedData(aContext, aDefaultLanguage)
            return setLocale(aContext, recentLang!!)
        }

        fun setLocale(aContext: Context, lang : String) : Context {
            setPersistData(aContext, lang)
            return updateResources(aContext, lang)
        }

        // Updating configuration for language localization
        private fun updateResources(aContext: Context, lang : String) : Context{
            var context = aContext
            val locale = Locale(lang)
            // Also changes the process-wide default locale, which a later onAttach(Context) then
            // reads as its fallback.
            Locale.setDefault(locale)
            val resources : Resources = context.resources
            val configuration : Configuration = resources.configuration

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                configuration.setLocale(locale)
                configuration.setLayoutDirection(locale)

                context = context.createConfigurationContext(configuration)
            }else{
                configuration.locale = locale
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    configuration.setLayoutDirection(locale)
                }

                resources.updateConfiguration(configuration, resources.getDisplayMetrics())
            }

            return context
        }

        // Saving preference for which language to show application
        private fun setPersistData(aContext: Context, lang: String) {
            // apply writes to disk asynchronously, but the in-memory value changes at once, so
            // getPersistedData sees it right away.
            val preferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(aContext)
            val editor : SharedPreferences.Editor = preferences.edit()
            editor.putString(Constants.SharedPrefKeys.SELECTED_LANG, lang)
            editor.apply()
        }

        /**
         * Returns the default when no language has been stored; public, so callers can read it
         * without changing the locale.
         */
        fun getPersistedData(aContext: Context, aDefaultLanguage: String) : String? {
            val preferences : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(aContext)
            return preferences.getString(Constants.SharedPrefKeys.SELECTED_LANG, aDefaultLanguage)
        }

    }
}
