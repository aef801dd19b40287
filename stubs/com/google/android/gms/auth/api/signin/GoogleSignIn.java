package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's GoogleSignIn. The host places the Google account with
 * {@code GoogleSignIn.setAccount(id, displayName, idToken)} (null id: none). The sign-in intent
 * starts internal.SignInHubActivity, which returns RESULT_OK with the placed account (the ID token
 * only when requestIdToken was used), or RESULT_CANCELED when none is placed; the caller starts it
 * for result with its own request code. getSignedInAccountFromIntent reads the account from that
 * result, or fails with ApiException(CANCELED).
 */
public final class GoogleSignIn {
    private static String[] placed;
    static GoogleSignInAccount lastAccount;

    public static void setAccount(String id, String displayName, String idToken) {
        placed = id == null ? null : new String[]{id, displayName, idToken};
    }

    /** The placed account as {id, displayName, idToken}, or null. */
    public static String[] getAccount() {
        return placed;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The account is kept only in memory and is set only by getSignedInAccountFromIntent,
        // while the SDK keeps it across restarts.
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(SignInHubActivity.EXTRA_ID) == null) {
            // Every missing result fails with CommonStatusCodes.CANCELED, while the SDK reports a
            // user's back-out as GoogleSignInStatusCodes.SIGN_IN_CANCELLED.
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        lastAccount = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                data.getStringExtra(SignInHubActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN));
        return Tasks.forResult(lastAccount);
    }
}
