/*
 * Stand-in for Firebase Auth (sign-in service, not rebuilt here): holds the local user that the FirebaseUI
 * stand-in signs in, until sign-out.
 */
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the local user with this email; the same email always gets the same uid. */
    public synchronized FirebaseUser signInLocalUser(String email, String displayName) {
        String uid = UUID.nameUUIDFromBytes(email.trim().toLowerCase().getBytes()).toString();
        currentUser = new FirebaseUser(uid, email.trim(), displayName.trim());
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
