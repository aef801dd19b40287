package com.tiktok.open.sdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the TikTok open SDK's AuthApi. The host places the TikTok account with
 * {@code AuthApi.setAccount(openId, name)} (null openId: none). authorize() plays the TikTok app:
 * it starts com.zentenix.ohs.tiktokapi.TikTokEntryActivity with the redirect deep link
 * "<redirectUri>?code=tt:<openId>:<name>&state=<state>", or without a code (a cancel) when no
 * account is placed. The backend stand-in derives the TikTok user from that code.
 * getAuthResponseFromIntent answers only a deep link to the given redirect URI (else null).
 */
public class AuthApi {
    public enum AuthMethod { TikTokApp }

    private static final String ENTRY_ACTIVITY = "com.zentenix.ohs.tiktokapi.TikTokEntryActivity";

    private static String[] account;

    private final Activity activity;

    public AuthApi(Activity activity) {
        this.activity = activity;
    }

    public static void setAccount(String openId, String name) {
        account = openId == null ? null : new String[]{openId, name};
    }

    public boolean authorize(AuthRequest request, AuthMethod authMethod) {
        Uri.Builder redirect = Uri.parse(request.redirectUri).buildUpon();
        if (account != null) {
            redirect.appendQueryParameter("code", "tt:" + account[0] + ":" + account[1]);
        }
        redirect.appendQueryParameter("state", request.state);
        Intent intent = new Intent(Intent.ACTION_VIEW, redirect.build());
        intent.setClassName(activity, ENTRY_ACTIVITY);
        activity.startActivity(intent);
        return true;
    }

    public AuthResponse getAuthResponseFromIntent(Intent intent, String redirectUrl) {
        Uri data = intent.getData();
        if (!data.buildUpon().clearQuery().build().toString().equals(redirectUrl)) {
            return null;
        }
        return new AuthResponse(data.getQueryParameter("code"), data.getQueryParameter("state"));
    }
}
