/*
 * Builds a request signature from the sorted params and the app key.
 */
package com.zentenix.sdk.common.utils;

import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

    /**
     * sign = upper-case hex MD5 (UTF-8) of "k1=v1&k2=v2..." over all params except "sign", keys sorted
     * ascending (String order), with appKey appended directly (no separator), e.g.
     * "appID=1&timestamp=5&uid=u" + appKey.
     */
    public static String sign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys case-sensitively, so upper-case letters come first: "Zone"
        // sorts before "appID". A null key makes TreeMap throw, and a null value is written as
        // "null".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if ("sign".equals(entry.getKey())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue());
        }
        // When there are no params other than sign, the digest is of appKey alone.
        sb.append(appKey);
        return EncryptUtils.md5(sb.toString()).toUpperCase();
    }
}
