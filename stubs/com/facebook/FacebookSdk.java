// Stand-in for the Facebook SDK's entry point (not the real SDK): sdkInitialize only logs.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {
        Log.i("FacebookSdk", "stand-in initialized for " + context.getPackageName());
    }
}
