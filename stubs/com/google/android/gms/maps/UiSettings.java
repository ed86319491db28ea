/*
 * Stand-in for Google Maps' UiSettings (play-services-maps).
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean scrollGesturesEnabled = true;

    /**
     * Ignored here; the Maps SDK toggles its toolbar.
     */
    public void setMapToolbarEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
