/*
 * The current token lives only in memory here, while the SDK also keeps it across restarts.
 */
package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token LoginManager issues from the account the
 * host placed (LoginManager.setAccount); the current one lives in memory until logOut.
 */
public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        // This is only a null check; the SDK also reports an expired token as inactive.
        return current != null;
    }
}
