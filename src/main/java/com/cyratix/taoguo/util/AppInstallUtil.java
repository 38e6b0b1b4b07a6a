/*
 * Checks whether the Alipay app is installed by asking PackageManager for its package info.
 */
package com.cyratix.taoguo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInstallUtil {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Looks up by name only (flags 0); a missing package throws NameNotFoundException,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
