package com.vk.api.sdk.auth;

import com.vk.api.sdk.exceptions.VKAuthException;

/** Stand-in for the VK SDK's VKAuthCallback: the result of a VK login. */
public interface VKAuthCallback {
    void onLogin(VKAccessToken token);

    void onLoginFailed(VKAuthException authException);
}
