/*
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(from -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(from -> position);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(from -> new CameraPosition(from.target, from.zoom + 1, from.tilt, from.bearing));
    }
}
