/*
 * All values live in the default shared preferences of the context that MRGService.service stored,
 * so nothing here works before service() has run. The cipher helpers take and return raw bytes;
 * callers such as MRGService.storeRegisterTime archive, encrypt and Base64-encode the data
 * themselves.
 */
package ru.pelraro.mrgservice;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The service's values in the app's shared preferences, and the cipher its stored data is kept under.
 */
public final class PrefsStorage {
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(MRGService.getAppContext());
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a get that follows already sees the new value.
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The wall-clock time in seconds.
     */
    public static int getCurrentTime() {
        // Seconds since the epoch, cut to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    /**
     * Data that was not encrypted with this key gives null.
     */
    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    // AES with a 128-bit key drawn from the SHA-256 of the given key.
    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // SHA-256 gives 32 bytes and copyOf keeps the first 16, so a key of any length yields
            // an AES-128 key.
            cipher.init(mode, new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16), "AES"));
            // PKCS5 padding rounds the output up to a multiple of 16 bytes, so 100 bytes encrypt
            // to 112. Decrypting with another key usually fails the padding check and returns
            // null.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            MRGSLog.error("PrefsStorage cipher failed: " + e);
            return null;
        }
    }
}
