/*
 * get indexes into KEYS, so STORAGE_KEY 0 names the first entry; any other index throws.
 */
package ru.pelraro.mrgservice;

/**
 * The keys the service keeps its stored data under.
 */
final class SecretKeys {
    static final int STORAGE_KEY = 0;

    private static final String[] KEYS = {"MRGService.storage"};

    static String get(int key) {
        return KEYS[key];
    }
}
