/*
 * Stand-in for FirebaseUI Auth's IdpResponse (sign-in service, not rebuilt here): what the sign-in screen
 * returns.
 */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    static final String EXTRA_EMAIL = "stand_in_idp_email";

    private final String email;

    private IdpResponse(String email) {
        this.email = email;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        return data == null || !data.hasExtra(EXTRA_EMAIL) ? null : new IdpResponse(data.getStringExtra(EXTRA_EMAIL));
    }

    public String getEmail() {
        return email;
    }

    /**
     * Always null, unlike FirebaseUI on failure.
     */
    public Exception getError() {
        return null;
    }
}
