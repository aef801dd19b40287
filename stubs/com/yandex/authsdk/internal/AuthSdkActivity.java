package com.yandex.authsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yandex.authsdk.YandexAuthSdk;

/**
 * Stand-in for the Yandex auth SDK's AuthSdkActivity (the Yandex login screen). It shows nothing and
 * finishes at once: RESULT_OK with the token placed by YandexAuthSdk.setAccount, else RESULT_CANCELED.
 */
public class AuthSdkActivity extends Activity {
    public static final String EXTRA_TOKEN = "com.yandex.authsdk.EXTRA_TOKEN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = YandexAuthSdk.getAccount();
        if (token != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, token));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
