package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Plain stand-in for Play Services' Marker (Play Services is not served here): a marker on a
 * GoogleMap; remove() takes it off the map.
 */
public final class Marker {

    private final MarkerOptions options;
    private final List<Marker> map;

    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public void remove() {
        map.remove(this);
    }

}
