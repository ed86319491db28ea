/*
 * Stand-in for Firebase Auth's FirebaseUser (sign-in service, not rebuilt here): the local user that the
 * sign-in stand-in signed in.
 */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String displayName;

    FirebaseUser(String uid, String email, String displayName) {
        this.uid = uid;
        this.email = email;
        this.displayName = displayName;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always null; Firebase gives a user's photo.
     */
    public Uri getPhotoUrl() {
        return null;
    }
}
