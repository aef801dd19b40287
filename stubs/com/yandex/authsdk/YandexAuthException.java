package com.yandex.authsdk;

/** Stand-in for the Yandex auth SDK's YandexAuthException (checked, as in the SDK). */
public class YandexAuthException extends Exception {
    public YandexAuthException(String message) {
        super(message);
    }
}
