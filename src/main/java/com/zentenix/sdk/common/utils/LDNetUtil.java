/*
 * Names the kind of the active network using ConnectivityManager.
 */
package com.zentenix.sdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class LDNetUtil {

    /**
     * "WIFI", "MOBILE", another connection's type name, or "NONE" without a connection.
     */
    public static String getNetWorkType(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. A network that
        // exists but is not connected also counts as "NONE".
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE";
        }
        // Any other type, such as Ethernet, gives the platform's name for it.
        return info.getTypeName();
    }
}
