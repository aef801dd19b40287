package com.vk.api.sdk.exceptions;

/** Stand-in for the VK SDK's VKAuthException: a VK login that did not finish. */
public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}
