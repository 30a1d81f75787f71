package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Play Services' fused location provider (Play Services is not served here):
 * the device's position. There is no fix unless one is set through setMockLocation; a set fix goes
 * to every listener that has asked for updates, and to those that ask later.
 */
public class FusedLocationProviderApi {

    private final List<LocationListener> listeners = new ArrayList<LocationListener>();
    private Location fix;

    public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        listeners.add(listener);
        if (fix != null) {
            listener.onLocationChanged(fix);
        }
    }

    public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        listeners.remove(listener);
    }

    public synchronized void setMockLocation(GoogleApiClient client, Location location) {
        fix = location;
        for (LocationListener listener : new ArrayList<LocationListener>(listeners)) {
            listener.onLocationChanged(location);
        }
    }

}
