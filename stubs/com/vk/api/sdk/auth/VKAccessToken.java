package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's VKAccessToken: the user id and access token a VK login issued. */
public class VKAccessToken {
    private final String userId;
    private final String accessToken;

    public VKAccessToken(String userId, String accessToken) {
        this.userId = userId;
        this.accessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The request-signing secret; null, as with the SDK's HTTPS-only tokens. */
    public String getSecret() {
        return null;
    }
}
