/*
 * Runs the same startup as AppApplication: ModelApp setup first, then Facebook SDK initialization,
 * app-event activation and Firebase initialization.
 */
package com.teltenix.joiselfcare

import com.teltenix.joiselfcare.model.ModelApp
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp

class AppApplicationAlpha : ModelApp(){
    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        FirebaseApp.initializeApp(this)
    }
}
