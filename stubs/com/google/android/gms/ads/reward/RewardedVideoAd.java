/*
 * Stand-in for AdMob's RewardedVideoAd (ad service, not rebuilt here). A load reports no fill and no video ever
 * rewards; only a test's own call to grantRewardForTest plays one through to its reward.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }

    /** For tests only: plays a video through to its reward, as a user who watched it would. */
    public void grantRewardForTest() {
        // Needs a listener set first, or this throws NullPointerException.
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem() {
            @Override
            public String getType() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        listener.onRewardedVideoAdClosed();
    }

    public void pause(android.content.Context context) {
    }

    public void resume(android.content.Context context) {
    }

    public void destroy(android.content.Context context) {
    }
}
