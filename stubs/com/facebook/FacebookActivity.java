package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

/**
 * Stand-in for the Facebook SDK's FacebookActivity (login and share dialog screens). It shows
 * nothing and finishes at once. Login: RESULT_OK with the account placed by
 * LoginManager.setAccount, else RESULT_CANCELED. Share: the outcome set by ShareDialog.setOutcome
 * (a shared post gets the next number as its post id).
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.action";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_USER_ID = "com.facebook.user_id";
    public static final String EXTRA_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_ERROR = "com.facebook.error";
    public static final String EXTRA_POST_ID = "com.facebook.post_id";

    private static int posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ACTION_SHARE.equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            ShareDialog.Outcome outcome = ShareDialog.getOutcome();
            if (outcome == ShareDialog.Outcome.SHARED) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_POST_ID, String.valueOf(++posts)));
            } else if (outcome == ShareDialog.Outcome.FAILED) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "Share failed."));
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            String[] account = LoginManager.getAccount();
            if (account != null) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, account[0]).putExtra(EXTRA_TOKEN, account[2]));
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
