/*
 * Stores app-wide values as strings in a private preferences file: save writes a key, get reads it
 * back, and clearData removes it, each write queued with apply.
 */
package com.cyratix.taoguo.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Small app-wide values kept in the "share" preferences. */
public class ShareUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("share", Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, Object value) {
        // String.valueOf turns any value into text, so a null value is stored as "null".
        prefs(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void clearData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
