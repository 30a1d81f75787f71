package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Play Services' BitmapDescriptor (Play Services is not served here): a marker's
 * icon, here the hue of the default marker.
 */
public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

}
