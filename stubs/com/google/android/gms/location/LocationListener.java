package com.google.android.gms.location;

import android.location.Location;

/**
 * Plain stand-in for Play Services' LocationListener (Play Services is not served here): hears
 * the device's location fixes.
 */
public interface LocationListener {
    void onLocationChanged(Location location);
}
