// Stand-in for Play services' location settings answer (not the real SDK): carries nothing.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {}
}
