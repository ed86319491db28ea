/*
 * Stand-in for LocationSettingsResult (play-services-location): the settings are satisfied.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class LocationSettingsResult implements Result {

    @Override
    public Status getStatus() {
        // Always SUCCESS, whatever the device's location settings are.
        return new Status(CommonStatusCodes.SUCCESS);
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return new LocationSettingsStates();
    }
}
