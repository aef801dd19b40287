package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Stand-in for Google Sign-In's SignInHubActivity (the account picker). It shows nothing and
 * finishes at once: RESULT_OK with the account placed by GoogleSignIn.setAccount (its ID token only
 * when one was requested), else RESULT_CANCELED.
 */
public class SignInHubActivity extends Activity {
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.serverClientId";
    public static final String EXTRA_ID = "com.google.android.gms.auth.id";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.displayName";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = GoogleSignIn.getAccount();
        if (account != null) {
            Intent data = new Intent().putExtra(EXTRA_ID, account[0]).putExtra(EXTRA_DISPLAY_NAME, account[1]);
            // Only the presence of a client id is checked, so any value gets the placed token,
            // while the SDK issues the token for that client.
            if (getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID) != null) {
                data.putExtra(EXTRA_ID_TOKEN, account[2]);
            }
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
