/*
 * A HashMap, so null keys and values are allowed. get with a default returns the default both for
 * a missing key and for a key mapped to null.
 */
package ru.pelraro.mrgservice;

import java.util.HashMap;

/**
 * The map the service's requests, answers and stored data are kept in.
 */
public class MRGSMap extends HashMap<String, Object> {
    public Object get(String key, Object defaultValue) {
        Object value = get(key);
        return value != null ? value : defaultValue;
    }

    public Object valueForKey(String key) {
        return get(key);
    }
}
