package com.tiktok.open.sdk.auth;

/**
 * Stand-in for the TikTok open SDK's AuthRequest: (clientKey, scope, redirectUri, codeVerifier,
 * state, language). The stand-in flow uses the redirect URI and the state.
 */
public class AuthRequest {
    final String redirectUri;
    final String state;

    public AuthRequest(String clientKey, String scope, String redirectUri, String codeVerifier, String state, String language) {
        this.redirectUri = redirectUri;
        this.state = state;
    }
}
