package com.google.android.gms.maps.model;

/**
 * Plain stand-in for Play Services' CameraPosition (Play Services is not served here): where a
 * map's camera points and its zoom.
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

}
