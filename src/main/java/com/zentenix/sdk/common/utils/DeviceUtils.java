/*
 * Collects device facts for requests: a persistent random device id, the model, screen density,
 * the Wi-Fi hardware address and the stored push token. The id and token live in StoreUtils, so
 * they survive restarts until the app's data is cleared.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Device facts. The device id is made once and kept under "ug.device_id" in StoreUtils; the push
 * token is read from "ug.push_token" ("" when none).
 */
public class DeviceUtils {

    public static final String KEY_DEVICE_ID = "ug.device_id";
    public static final String KEY_PUSH_TOKEN = "ug.push_token";

    /**
     * Advertising id sent with logins. No ads service here: getDeviceID fills it with the device id.
     */
    public static String gaId = "";

    public static String getDeviceID(Context ctx) {
        // An empty string means no id yet. The new UUID is stored with apply, whose in-memory
        // update lets the very next read return the same id.
        String id = StoreUtils.getString(ctx, KEY_DEVICE_ID);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            StoreUtils.putString(ctx, KEY_DEVICE_ID, id);
        }
        // Side effect: gaId stays "" until this method has run once.
        gaId = id;
        return id;
    }

    public static String getModel(Context ctx) {
        return Build.MODEL;
    }

    public static int getScreenDpi(Context ctx) {
        return ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The wlan0 hardware address, or "02:00:00:00:00:00" (what Android reports) when unknown.
     */
    public static String getMacAddress(Context ctx) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = nif.getHardwareAddress();
                if ("wlan0".equals(nif.getName()) && mac != null) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0) {
                            sb.append(":");
                        }
                        // Masking with 0xff turns a negative byte into 0–255 before formatting,
                        // e.g. bytes 0x0a and (byte) 0xf0 become "0a:f0".
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * The push token kept on this device, "" when none.
     */
    public static String getFirebaseToken(Context ctx, String uid) {
        return StoreUtils.getString(ctx, KEY_PUSH_TOKEN);
    }

    public static String getFirebaseTokenWithUid(Context ctx, String uid) {
        return getFirebaseToken(ctx, uid);
    }
}
