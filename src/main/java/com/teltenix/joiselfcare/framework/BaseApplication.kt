/*
 * Application base that stores itself in a static holder, wraps its base context in the persisted
 * locale (Spanish when none is stored), installs MultiDex, and initializes Fresco in onCreate.
 */
package com.teltenix.joiselfcare.framework

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.teltenix.joiselfcare.framework.utils.LocaleHelper
import com.facebook.drawee.backends.pipeline.Fresco

open class BaseApplication : Application() {

    companion object {
        private lateinit var mBaseApplication: BaseApplication

        fun getInstance(): BaseApplication{
                return mBaseApplication
        }
    }

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
    }


    override fun attachBaseContext(base: Context?) {
        // Set before anything else, so getInstance works during attach; calling getInstance before
        // this runs throws, because the lateinit is still unset.
        mBaseApplication = this
        super.attachBaseContext(LocaleHelper.onAttach(base!!, "es"))
        MultiDex.install(this)
    }

}
