/*
 * Stand-in for MyTracker (com.my.tracker:mytracker-sdk, MyTracker): only the members UGVK calls.
 * Each event is logged and kept in EVENTS / PARAMS; the key given to initTracker in sdkKey.
 */
package com.my.tracker;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MyTracker {

    /** Names of the tracked events, in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    /** The params of each event in EVENTS (null for trackEvent(String)). */
    public static final List<Map<String, String>> PARAMS = new ArrayList<>();
    /** The SDK key given to initTracker, null before it. */
    public static volatile String sdkKey;
    public static volatile boolean debugMode;

    private static final MyTrackerParams trackerParams = new MyTrackerParams();
    private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();

    private MyTracker() {
    }

    public static MyTrackerParams getTrackerParams() {
        return trackerParams;
    }

    public static MyTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }

    public static void initTracker(String sdkKey, Application application) {
        Log.d("MyTracker", "initTracker " + sdkKey);
        MyTracker.sdkKey = sdkKey;
    }

    public static void setDebugMode(boolean debugMode) {
        MyTracker.debugMode = debugMode;
    }

    public static void trackEvent(String name) {
        Log.d("MyTracker", "trackEvent " + name);
        synchronized (EVENTS) {
            EVENTS.add(name);
            PARAMS.add(null);
        }
    }

    public static void trackEvent(String name, Map<String, String> eventParams) {
        Log.d("MyTracker", "trackEvent " + name + " " + eventParams);
        synchronized (EVENTS) {
            EVENTS.add(name);
            PARAMS.add(new HashMap<>(eventParams));
        }
    }
}
