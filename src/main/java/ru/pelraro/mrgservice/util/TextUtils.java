/*
 * True for null or zero-length text, so callers need no separate null check.
 */
package ru.pelraro.mrgservice.util;

public final class TextUtils {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
