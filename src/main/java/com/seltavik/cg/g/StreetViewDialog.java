package com.seltavik.cg.g;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;

/**
 * A dialog with the Street View panorama of the walker's position, turned towards the next point.
 */
public class StreetViewDialog extends DialogFragment {

	/**
	 * There is one panorama for the dialog's life, so setPosition works on it even before the view
	 * exists.
	 */
	private final StreetViewPanorama panorama = new StreetViewPanorama();
	private StreetViewListener listener;
	private TextView positionView;

	public void setListener(StreetViewListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		positionView = new TextView(inflater.getContext());
		positionView.setPadding(32, 32, 32, 32);
		return positionView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the listener may get the panorama
		// more than once.
		if (listener != null)
			listener.onPanoramaReady(panorama);
	}

	/** Moves the panorama to position, facing bearing; follow tells whether it keeps following the walker. */
	public void setPosition(LatLng position, float bearing, float tilt, Boolean follow) {
		panorama.setPosition(position);
		panorama.animateTo(bearing, tilt);
		// The view is null before onCreateView. Until then only the panorama moves.
		if (positionView != null)
			positionView.setText(position.latitude + ", " + position.longitude + " (" + Math.round(bearing) + "°)");
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null)
			listener.onDismissed(dialog);
	}
}
