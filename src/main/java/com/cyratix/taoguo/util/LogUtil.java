/*
 * Error logging that passes a null message on as the text "null".
 */
package com.cyratix.taoguo.util;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
