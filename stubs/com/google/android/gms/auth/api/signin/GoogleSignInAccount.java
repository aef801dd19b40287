package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

/** Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in user's id, name and ID token. */
public class GoogleSignInAccount {
    /**
     * No e-mail, photo or granted scopes are kept; the SDK's account has these too.
     */
    private final String id;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The e-mail account; null, as with the SDK when the e-mail scope was not requested. */
    public Account getAccount() {
        return null;
    }
}
