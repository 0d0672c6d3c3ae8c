// Stand-in for the Facebook SDK's app events logger (not the real SDK): activateApp only logs.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class AppEventsLogger {
    private AppEventsLogger() {}

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "stand-in activateApp " + application.getPackageName());
    }
}
