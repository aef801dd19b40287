package com.vk.api.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.api.sdk.VK;

/**
 * Stand-in for the VK SDK's VKWebViewAuthActivity (the OAuth page). It shows nothing and finishes
 * at once: RESULT_OK with the user id and an access token "vk-<userId>-<token>" for the account
 * placed by VK.setAccount, else RESULT_CANCELED.
 */
public class VKWebViewAuthActivity extends Activity {
    public static final String EXTRA_USER_ID = "vk_user_id";
    public static final String EXTRA_ACCESS_TOKEN = "vk_access_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] account = VK.getAccount();
        if (account != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_USER_ID, account[0])
                    .putExtra(EXTRA_ACCESS_TOKEN, "vk-" + account[0] + "-" + account[1]));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
