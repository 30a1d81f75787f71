package com.google.android.gms.maps;

/**
 * Plain stand-in for Play Services' OnMapReadyCallback (Play Services is not served here).
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
