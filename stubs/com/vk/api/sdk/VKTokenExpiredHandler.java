package com.vk.api.sdk;

/** Stand-in for the VK SDK's VKTokenExpiredHandler: told when the stored token is no longer valid. */
public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
