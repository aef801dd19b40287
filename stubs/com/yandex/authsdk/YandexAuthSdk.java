package com.yandex.authsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yandex.authsdk.internal.AuthSdkActivity;

/**
 * Stand-in for the Yandex auth SDK's YandexAuthSdk. The host places the Yandex OAuth token with
 * {@code YandexAuthSdk.setAccount(token)} (null: none). The login intent starts
 * internal.AuthSdkActivity, which returns RESULT_OK with the placed token, or RESULT_CANCELED when
 * none is placed; the caller starts it for result with its own request code. extractToken reads
 * the token from that result (null when there is none).
 */
public class YandexAuthSdk {
    private static String token;

    private final Context context;

    public YandexAuthSdk(Context context, YandexAuthOptions options) {
        this.context = options.context;
    }

    public static void setAccount(String oauthToken) {
        token = oauthToken;
    }

    /** The placed token, or null. */
    public static String getAccount() {
        return token;
    }

    public Intent createLoginIntent(YandexAuthLoginOptions loginOptions) {
        return new Intent(context, AuthSdkActivity.class);
    }

    public YandexAuthToken extractToken(int resultCode, Intent data) throws YandexAuthException {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(AuthSdkActivity.EXTRA_TOKEN) == null) {
            return null;
        }
        return new YandexAuthToken(data.getStringExtra(AuthSdkActivity.EXTRA_TOKEN));
    }
}
