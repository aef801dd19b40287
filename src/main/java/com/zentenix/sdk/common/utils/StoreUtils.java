/*
 * Wraps one private SharedPreferences file with typed getters and setters for all persisted SDK
 * values. Writes use apply, so they update memory at once and reach disk in the background. A read
 * in the same process right after a put sees the new value.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Key/value storage of the SDK, in the SharedPreferences file "ug_sdk_store".
 */
public class StoreUtils {

    private static final String PREFS_NAME = "ug_sdk_store";

    private static SharedPreferences prefs(Context ctx) {
        // The application context makes every caller, Activity or not, reach the same file.
        return ctx.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context ctx, String key, boolean def) {
        // Reading a key that was stored under another type throws ClassCastException.
        return prefs(ctx).getBoolean(key, def);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context ctx, String key, int def) {
        return prefs(ctx).getInt(key, def);
    }

    public static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    /**
     * "" when the key is absent.
     */
    public static String getString(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    public static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    /**
     * A copy of the stored set; an empty set when the key is absent.
     */
    public static Set<String> getStringSet(Context ctx, String key) {
        // A set returned by SharedPreferences must not be modified, so callers get a copy they may
        // change freely.
        return new HashSet<>(prefs(ctx).getStringSet(key, new HashSet<String>()));
    }

    public static void putStringSet(Context ctx, String key, Set<String> values) {
        prefs(ctx).edit().putStringSet(key, values).apply();
    }

    public static void delete(Context ctx, String key) {
        prefs(ctx).edit().remove(key).apply();
    }
}
