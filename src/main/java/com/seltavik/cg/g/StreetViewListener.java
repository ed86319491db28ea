package com.seltavik.cg.g;

import android.content.DialogInterface;

import com.google.android.gms.maps.StreetViewPanorama;

/**
 * Told when the Street View dialog's panorama is ready and when the dialog closes.
 */
public interface StreetViewListener {

	/**
	 * The dialog calls this from onStart, so it can come more than once.
	 */
	void onPanoramaReady(StreetViewPanorama panorama);

	void onDismissed(DialogInterface dialog);
}
