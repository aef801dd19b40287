package com.vk.api.sdk.auth;

/** Stand-in for the VK SDK's VKScope: the access rights a login asks for. */
public enum VKScope {
    WALL, PHOTOS
}
