/*
 * Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib, YandexMetrica): only the
 * members UGYandex calls. Each event is logged and kept in EVENTS / PARAMS, each revenue in
 * REVENUES with the API key of its reporter in REVENUE_KEYS; the activated key in activatedApiKey.
 */
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class YandexMetrica {

    /** Names of the reported events, in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    /** The attributes of each event in EVENTS (null where none were given). */
    public static final List<Map<String, Object>> PARAMS = new ArrayList<>();
    /** Reported revenues, in order. */
    public static final List<Revenue> REVENUES = new ArrayList<>();
    /** The API key of the reporter each revenue in REVENUES went to. */
    public static final List<String> REVENUE_KEYS = new ArrayList<>();
    /** The key given to activate, null before it. */
    public static volatile String activatedApiKey;
    /** The application given to enableActivityAutoTracking, null before it. */
    public static volatile Application autoTrackingApplication;

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
        Log.d("AppMetrica", "activate " + config.apiKey);
        activatedApiKey = config.apiKey;
    }

    public static void enableActivityAutoTracking(Application application) {
        Log.d("AppMetrica", "enableActivityAutoTracking");
        autoTrackingApplication = application;
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
        Log.d("AppMetrica", "reportEvent " + eventName + " " + attributes);
        synchronized (EVENTS) {
            EVENTS.add(eventName);
            PARAMS.add(attributes);
        }
    }

    public static IReporter getReporter(Context context, final String apiKey) {
        return new IReporter() {
            @Override
            public void reportRevenue(Revenue revenue) {
                Log.d("AppMetrica", "reportRevenue " + apiKey + " " + revenue);
                synchronized (EVENTS) {
                    REVENUES.add(revenue);
                    REVENUE_KEYS.add(apiKey);
                }
            }
        };
    }
}
