package com.seltavik.cg.application;

import android.app.Application;

import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The application: holds the Firestore client that the cloud sync uses.
 */
public class GlobalApplication extends Application {

	/**
	 * This returns Firebase's default instance on each call. No field here holds it.
	 */
	public static FirebaseFirestore getFirestore() {
		return FirebaseFirestore.getInstance();
	}
}
