/*
 * Stand-in for Google Maps' Marker (play-services-maps): a marker that a GoogleMap stand-in keeps.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean removed;
    private boolean infoWindowShown;

    /**
     * Public here, while the Maps SDK hands out markers only through GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
