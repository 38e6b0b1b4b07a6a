/*
 * Reads and writes login and account values in the private "login" SharedPreferences file. Each
 * call fetches the preferences again from the given context, so any context of the app works.
 * Missing keys fall back to "", 0 or false.
 */
package com.cyratix.taoguo.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The member's session and account state, kept in the "login" preferences. */
public class CartUtil {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    public static String getSessionId(Context context) {
        return prefs(context).getString("session_id", "");
    }

    public static void saveSessionId(Context context, String sessionId) {
        // apply() writes in the background, so the new value can be read in this process at once
        // but may not yet be on disk.
        prefs(context).edit().putString("session_id", sessionId).apply();
    }

    /**
     * Removes only the session id; pay_sn, vip and address values stay.
     */
    public static void clearSession(Context context) {
        prefs(context).edit().remove("session_id").apply();
    }

    public static String getPay_sn(Context context) {
        return prefs(context).getString("pay_sn", "");
    }

    public static void savePay_sn(Context context, String paySn) {
        prefs(context).edit().putString("pay_sn", paySn).apply();
    }

    public static int getVip_level(Context context) {
        return prefs(context).getInt("vip_level", 0);
    }

    public static int getVip_group(Context context) {
        return prefs(context).getInt("vip_group", 0);
    }

    public static String getMemberLevel(Context context) {
        return prefs(context).getString("level", "");
    }

    public static boolean isStore(Context context) {
        return prefs(context).getBoolean("is_store", false);
    }

    public static void saveAddressId(Context context, int addressId) {
        prefs(context).edit().putInt("address_id", addressId).apply();
    }
}
