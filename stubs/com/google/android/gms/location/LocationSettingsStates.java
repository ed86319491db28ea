/*
 * Stand-in for LocationSettingsStates (play-services-location): location is on.
 */
package com.google.android.gms.location;

public class LocationSettingsStates {

    public boolean isLocationUsable() {
        return true;
    }
}
