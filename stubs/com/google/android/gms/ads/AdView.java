/*
 * Stand-in for AdMob's banner AdView (ad service, not rebuilt here): an empty view whose loads report no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        NoFill.report(listener);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
