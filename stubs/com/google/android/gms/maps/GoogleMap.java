/*
 * Stand-in for Google Maps' GoogleMap (play-services-maps, a client of the Play services app, which no machine
 * here has; nothing is drawn): keeps the markers, polylines, camera and listeners it is given, and lets a test
 * fire those listeners as a user's touch would.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnCameraChangeListener cameraChangeListener;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public List<Marker> getMarkers() {
        List<Marker> shown = new ArrayList<>();
        for (Marker marker : markers) {
            if (!marker.isRemoved()) {
                shown.add(marker);
            }
        }
        return shown;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.change.apply(camera);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /**
     * Unlike the Maps SDK, which animates over durationMs and calls onFinish at the end or
     * onCancel if interrupted, this moves the camera at once and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    /**
     * Calls back at once, whereas the Maps SDK waits until the map has finished rendering.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        callback.onMapLoaded();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    /** As a user's tap on a marker: returns whether the app handled it. */
    public boolean clickMarker(Marker marker) {
        // With no listener or a false return nothing more happens here, whereas the Maps SDK then
        // centres the camera on the marker and opens its info window.
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** As a user's tap on a marker's info window. */
    public void clickInfoWindow(Marker marker) {
        infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** As a user's tap on the map. */
    public void clickMap(LatLng point) {
        mapClickListener.onMapClick(point);
    }
}
