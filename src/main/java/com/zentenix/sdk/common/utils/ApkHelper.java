/*
 * Wraps PackageManager lookups about installed packages and reads files bundled in the APK's
 * assets. Every method catches its own expected exception and returns a fallback value instead
 * (false, 0, an empty map or null), so callers check the result rather than handle exceptions.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zentenix.sdk.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ApkHelper {

    /**
     * Asks PackageManager for the package info with flags 0. A NameNotFoundException gives false,
     * and this also happens for a package hidden from this app by package visibility rules.
     */
    public static boolean checkAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 0 when the package is not installed.
     */
    public static long getVersionCode(Context ctx, String packageName) {
        try {
            return ctx.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The entries of a .properties file in assets; empty when the file cannot be read.
     */
    public static Map<String, String> getAssetPropConfig(Context ctx, String assetFileName) {
        Map<String, String> map = new HashMap<>();
        try (InputStream in = ctx.getAssets().open(assetFileName)) {
            Properties props = new Properties();
            // Reading through a UTF-8 reader keeps non-Latin text intact, since
            // Properties.load(InputStream) decodes as ISO-8859-1. A failure during load skips the
            // copy below, so the result is empty rather than partial.
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String name : props.stringPropertyNames()) {
                map.put(name, props.getProperty(name));
            }
        } catch (IOException e) {
            Log.e("UGSDK", "load asset properties failed:" + assetFileName, e);
        }
        return map;
    }

    /**
     * The text (UTF-8) of a file in assets; null when it cannot be read.
     */
    public static String loadAssetFile(Context ctx, String assetFileName) {
        try (InputStream in = ctx.getAssets().open(assetFileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Bytes are gathered whole and decoded once at the end, so a multi-byte UTF-8
            // character split across two 4096-byte reads stays intact.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("UGSDK", "load asset file failed:" + assetFileName, e);
            return null;
        }
    }
}
