/*
 * Stand-in for GooglePlayServicesUtil (play-services-base): the Play services app is on no machine here, so the
 * stand-ins of its clients answer in its place, and it is reported available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(android.content.Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new Dialog(activity);
    }
}
