/*
 * Each method builds one line, the event name followed by its value, page title or parameter map,
 * and logs it at info level under the tag "TrackUtil".
 */
package com.cyratix.taoguo.util;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * Analytics events. No analytics service is wired in, so each event is written to the log.
 */
public class TrackUtil {
    private static final String TAG = "TrackUtil";

    public static void onEventOne(Context context, String eventId, HashMap<String, Object> params) {
        // The map is printed through HashMap.toString, such as "{page=home}", so the order of its
        // entries is not fixed.
        Log.i(TAG, eventId + " " + params);
    }

    public static void onEventIntoPage(Context context, String eventId, String value) {
        Log.i(TAG, eventId + " " + value);
    }

    public static void buyCouponClickEvent(Context context, String pageTitle) {
        Log.i(TAG, "buy_coupon_click " + pageTitle);
    }

    public static void pullUpPayEvent(Context context, String pageTitle) {
        Log.i(TAG, "pull_up_pay " + pageTitle);
    }

    public static void clickCustomerService(Context context) {
        Log.i(TAG, "click_customer_service");
    }
}
