/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (play-services-maps).
 */
package com.google.android.gms.maps.model;

/**
 * Needs no map initialized first, unlike the Maps SDK.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;
    public static final float HUE_ROSE = 330.0f;
    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromAsset(String assetName) {
        return new BitmapDescriptor("asset:" + assetName);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("hue:" + hue);
    }
}
