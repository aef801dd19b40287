package com.yandex.authsdk;

/** Stand-in for the Yandex auth SDK's YandexAuthLoginOptions (the default login options). */
public class YandexAuthLoginOptions {
    private YandexAuthLoginOptions() {
    }

    public static class Builder {
        public YandexAuthLoginOptions build() {
            return new YandexAuthLoginOptions();
        }
    }
}
