// Stand-in for Play services' location entry point (not the real SDK).
package com.google.android.gms.location;

import android.app.Activity;
import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private LocationServices() {}

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
