package com.teltenix.joiselfcare.framework.ui.activities

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.teltenix.joiselfcare.framework.utils.LocaleHelper

/**
 * Base of every screen. Each activity is attached in the saved language, so a screen restarted
 * after a language change shows the new one.
 */
open class BaseActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }
}
