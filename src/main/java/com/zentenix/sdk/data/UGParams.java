package com.zentenix.sdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * String key/value params (local properties, plugin params).
 */
public class UGParams extends HashMap<String, String> {

    public UGParams() {
    }

    public UGParams(Map<String, String> map) {
        super(map);
    }

    /**
     * null when the key is absent.
     */
    public String getString(String key) {
        return get(key);
    }

    /**
     * 0 when the key is absent or not a number.
     */
    public int getInt(String key) {
        try {
            // Parses after trimming, e.g. " 42 " gives 42. "4.5", an overflow like "3000000000",
            // or an absent key (where trim on null throws) all give 0.
            return Integer.parseInt(get(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
