/*
 * Stand-in for Google Maps' Polyline (play-services-maps): a line that a GoogleMap stand-in keeps.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {

    private final List<LatLng> points;

    public Polyline(PolylineOptions options) {
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
