/*
 * Reads process and notification state from system services. isNotificationEnabled asks
 * AppOpsManager through reflection whether the app may post notifications. getProcessName looks up
 * the current process name once.
 */
package com.cyratix.taoguo.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 系统工具
 *
 */
public class SystemUtil {

    /**
     * 软件是否开启推送权限
     * @param context
     * @return
     */
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
            }
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up reflectively. The field is
            // static, so the argument passed to get is ignored. Only MODE_ALLOWED counts as
            // enabled.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any reflection failure lands here and reports notifications as enabled. Below KitKat,
        // appOpsClass stays null, so getMethod throws and the result is true.
        return true;
    }

    //获得当前进程的名字
    public static String getProcessName(Context context) {
        // Returns null for a null context, when no entry matches the current pid, or when the
        // lookup throws. It does not retry, unlike the polling version in QiYuKeFuUtil.
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) return process.processName;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
