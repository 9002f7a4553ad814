/*
 * Parses JSON object text once with org.json and copies it key by key into MRGSMap instances, for
 * callers such as MRGSAppsFlyer.sendEvent.
 */
package ru.pelraro.mrgservice;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class MRGSJson {
    /**
     * Nested objects become maps too and JSON null becomes null; text that is no JSON object gives null.
     */
    public static MRGSMap mapWithString(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            MRGSLog.error("MRGSJson cannot parse " + json + ": " + e.getMessage());
            return null;
        }
    }

    private static MRGSMap toMap(JSONObject json) {
        MRGSMap map = new MRGSMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.opt(key);
            // Only JSONObject values are converted; arrays stay JSONArray. A JSON null keeps its
            // key with a null value, so {"n":null} gives a map where containsKey("n") is true but
            // get("n", d) returns d.
            map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value == JSONObject.NULL ? null : value);
        }
        return map;
    }
}
