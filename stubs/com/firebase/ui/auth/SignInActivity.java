/*
 * Part of the FirebaseUI Auth stand-in: a sign-in screen that signs in a local user from the email and name
 * typed in (no password, no server) and returns RESULT_OK with an IdpResponse; back returns RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

public class SignInActivity extends Activity {

    public static final String ACTION = "com.firebase.ui.auth.SIGN_IN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText name = new EditText(this);
        name.setHint("Name");
        Button signIn = new Button(this);
        signIn.setText("Sign in");
        signIn.setOnClickListener(v -> {
            String typed = email.getText().toString().trim();
            if (!typed.contains("@")) {
                email.setError("Enter an email address");
                return;
            }
            FirebaseAuth.getInstance().signInLocalUser(typed, name.getText().toString());
            setResult(RESULT_OK, new Intent().putExtra(IdpResponse.EXTRA_EMAIL, typed));
            finish();
        });
        form.addView(email);
        form.addView(name);
        form.addView(signIn);
        setContentView(form);
    }
}
