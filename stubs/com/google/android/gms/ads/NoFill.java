/*
 * Part of the AdMob stand-in: every load is answered "no fill" on the main thread.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void report(final AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }
}
