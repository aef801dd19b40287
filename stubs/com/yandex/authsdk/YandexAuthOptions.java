package com.yandex.authsdk;

import android.content.Context;

/** Stand-in for the Yandex auth SDK's YandexAuthOptions: the app context the SDK works in. */
public class YandexAuthOptions {
    final Context context;

    private YandexAuthOptions(Context context) {
        this.context = context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public YandexAuthOptions build() {
            return new YandexAuthOptions(context);
        }
    }
}
