// Stand-in for Play services' location settings client (not the real SDK). Asks the device's
// LocationManager: location on (API 28+) and GPS or network provider enabled -> success;
// otherwise fails with a ResolvableApiException that opens the location settings screen.
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    public static final int RESOLUTION_REQUIRED = 6;
    private final Activity activity;

    SettingsClient(Activity activity) {
        this.activity = activity;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        boolean on = lm != null
                && (Build.VERSION.SDK_INT < 28 || lm.isLocationEnabled())
                && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        if (on) return Task.forResult(new LocationSettingsResponse());
        return Task.forException(new ResolvableApiException(RESOLUTION_REQUIRED,
                "location is off", new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
    }
}
