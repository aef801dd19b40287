package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKAuthException;
import com.vk.api.sdk.ui.VKWebViewAuthActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the VK SDK's VK. The host places the VK account with
 * {@code VK.setAccount(userId, token)} (null userId: none). login() starts ui.VKWebViewAuthActivity
 * for result with request code 282 on the given activity; it answers with the placed account (access
 * token "vk-<userId>-<token>") or a cancel. onActivityResult turns that result into
 * VKAuthCallback.onLogin / onLoginFailed and keeps the token, which isLoggedIn reports.
 */
public final class VK {
    private static final int AUTH_REQUEST_CODE = 282;
    private static final String KEY_TOKEN = "access_token";

    private static String[] account;
    private static SharedPreferences storage;
    private static final List<VKTokenExpiredHandler> tokenExpiredHandlers = new ArrayList<>();

    public static void setAccount(String userId, String token) {
        account = userId == null ? null : new String[]{userId, token};
    }

    /** The placed account as {userId, token}, or null. */
    public static String[] getAccount() {
        return account;
    }

    public static void initialize(Context context) {
        storage = context.getApplicationContext().getSharedPreferences("com.vk.api.sdk", Context.MODE_PRIVATE);
    }

    public static void addTokenExpiredHandler(VKTokenExpiredHandler handler) {
        tokenExpiredHandlers.add(handler);
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        activity.startActivityForResult(new Intent(activity, VKWebViewAuthActivity.class), AUTH_REQUEST_CODE);
    }

    public static boolean isLoggedIn() {
        return storage.getString(KEY_TOKEN, null) != null;
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(VKWebViewAuthActivity.EXTRA_ACCESS_TOKEN) != null) {
            String token = data.getStringExtra(VKWebViewAuthActivity.EXTRA_ACCESS_TOKEN);
            storage.edit().putString(KEY_TOKEN, token).apply();
            callback.onLogin(new VKAccessToken(data.getStringExtra(VKWebViewAuthActivity.EXTRA_USER_ID), token));
        } else {
            callback.onLoginFailed(new VKAuthException("User canceled request"));
        }
        return true;
    }
}
