/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, FirebaseAnalytics): only
 * the members UGFirebase calls. Each event is logged and kept in EVENTS / PARAMS; the last consent
 * settings in CONSENT.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    /** Names of the logged events, in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    /** The params of each event in EVENTS (null where none were given). */
    public static final List<Bundle> PARAMS = new ArrayList<>();
    /** The consent settings applied so far. */
    public static final Map<ConsentType, ConsentStatus> CONSENT = new EnumMap<>(ConsentType.class);

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Any name is recorded as given, while the SDK drops events whose names break its rules, such
     * as more than 40 characters or a reserved prefix.
     */
    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
        synchronized (EVENTS) {
            EVENTS.add(name);
            PARAMS.add(params == null ? null : new Bundle(params));
        }
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Log.d("FirebaseAnalytics", "setConsent " + consentSettings);
        CONSENT.putAll(consentSettings);
    }
}
