package com.tiktok.open.sdk.auth;

/** Stand-in for the TikTok open SDK's AuthResponse: the auth code (null when cancelled) and the request's state. */
public class AuthResponse {
    private final String authCode;
    private final String state;

    AuthResponse(String authCode, String state) {
        this.authCode = authCode;
        this.state = state;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getState() {
        return state;
    }
}
