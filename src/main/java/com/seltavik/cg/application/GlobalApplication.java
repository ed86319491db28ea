package com.seltavik.cg.application;

import android.app.Application;

import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.Picasso;

/**
 * The application: sets up the image loader and holds the Firestore client that the cloud sync uses.
 */
public class GlobalApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Picasso.setSingletonInstance(new Picasso.Builder(this).build());
	}

	public static FirebaseFirestore getFirestore() {
		return FirebaseFirestore.getInstance();
	}
}
