/*
 * Stand-in for the location SettingsApi (play-services-location): the settings always answer "satisfied".
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult());
    }
}
