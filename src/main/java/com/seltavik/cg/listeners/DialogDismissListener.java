package com.seltavik.cg.listeners;

import android.content.DialogInterface;

/**
 * Told when a dialog of the app closes.
 */
public interface DialogDismissListener {

	/**
	 * This has the shape of DialogInterface.OnDismissListener but is a separate type.
	 */
	void onDismiss(DialogInterface dialog);
}
