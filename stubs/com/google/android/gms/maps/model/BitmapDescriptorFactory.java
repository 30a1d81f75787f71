package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Play Services' BitmapDescriptorFactory (Play Services is not served here).
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }

}
