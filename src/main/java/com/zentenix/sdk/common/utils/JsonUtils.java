/*
 * Turns the text of a JSON object into a map of its top-level values; text that is not an object,
 * such as an array, throws JSONException.
 */
package com.zentenix.sdk.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * Top-level keys of a JSON object; nested objects and arrays stay JSONObject/JSONArray.
     */
    public static Map<String, Object> jsonToMap(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = obj.get(key);
            // JSONObject.NULL becomes a Java null, so a key holding JSON null is present in the
            // map with a null value.
            map.put(key, value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
