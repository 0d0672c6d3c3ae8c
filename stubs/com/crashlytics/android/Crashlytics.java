// Stand-in for the Crashlytics kit (not the real SDK): reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    public String toString() {
        return "Crashlytics";
    }
}
