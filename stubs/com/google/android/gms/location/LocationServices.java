/*
 * Stand-in for LocationServices (play-services-location, a client of the Play services app, which no machine
 * here has).
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

public class LocationServices {

    public static final Object API = new Object();

    public static final SettingsApi SettingsApi = new SettingsApi();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
