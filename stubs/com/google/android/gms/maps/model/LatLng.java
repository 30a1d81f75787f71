package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Play Services' LatLng (Play Services is not served here): a point in degrees.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

}
