/*
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps, a client of the Play services app, which no
 * machine here has): names the image of a marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String source;

    BitmapDescriptor(String source) {
        this.source = source;
    }

    @Override
    public String toString() {
        return source;
    }
}
