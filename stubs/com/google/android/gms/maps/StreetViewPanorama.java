/*
 * Stand-in for Google Maps' StreetViewPanorama (play-services-maps): keeps the position and heading it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {

    private LatLng position;
    private float bearing;
    private float tilt;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void animateTo(float bearing, float tilt) {
        this.bearing = bearing;
        this.tilt = tilt;
    }

    public float getBearing() {
        return bearing;
    }
}
