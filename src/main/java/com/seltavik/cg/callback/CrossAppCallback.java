package com.seltavik.cg.callback;

/**
 * Told how the sync of the cross-app promotions goes.
 */
public interface CrossAppCallback {

	void onSyncStarted();

	void onSyncFinished();

	/**
	 * A failure carries no cause.
	 */
	void onSyncFailed();
}
