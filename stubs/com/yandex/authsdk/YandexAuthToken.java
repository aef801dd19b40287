package com.yandex.authsdk;

/** Stand-in for the Yandex auth SDK's YandexAuthToken: an OAuth token. */
public class YandexAuthToken {
    private final String value;

    public YandexAuthToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
