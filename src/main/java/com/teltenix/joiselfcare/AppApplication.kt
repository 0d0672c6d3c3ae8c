/*
 * Application subclass that runs the ModelApp startup first, then initializes the Facebook SDK,
 * activates app-event logging and initializes Firebase, in that order.
 */
package com.teltenix.joiselfcare

import com.teltenix.joiselfcare.model.ModelApp
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.FirebaseApp

class AppApplication : ModelApp(){
    override fun onCreate() {
        super.onCreate()
        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)
        FirebaseApp.initializeApp(this)
    }
}
