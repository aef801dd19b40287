/*
 * Keeps one random visitor uid in StoreUtils, created on the first read and replaced only by
 * genNewUID.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;

import java.util.UUID;

/**
 * The visitor's temp uid, kept under "ug.temp_uid" in StoreUtils.
 */
public class GUtils {

    private static final String KEY_TEMP_UID = "ug.temp_uid";

    /**
     * The same uid on every call until genNewUID replaces it.
     */
    public static String getTempUID(Context ctx) {
        String uid = StoreUtils.getString(ctx, KEY_TEMP_UID);
        if (uid.isEmpty()) {
            uid = genNewUID(ctx);
        }
        return uid;
    }

    /**
     * Makes a new temp uid, keeps it and returns it.
     */
    public static String genNewUID(Context ctx) {
        // A UUID's 36 characters minus its four dashes leave 32 hex digits.
        String uid = UUID.randomUUID().toString().replace("-", "");
        StoreUtils.putString(ctx, KEY_TEMP_UID, uid);
        return uid;
    }
}
