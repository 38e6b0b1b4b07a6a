/*
 * Builds OkGo requests against base addresses read by init, and holds a few app-wide values. Each
 * request from get, getV and post is tagged with the calling context and carries the stored
 * session_id, so cancelTag(context) cancels a screen's requests. The remaining helpers open web
 * pages in the app or in a browser, check connectivity and read the version code.
 */
package com.cyratix.taoguo.util.netutil;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.activity.WebActivity;
import com.cyratix.taoguo.util.CartUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.util.Map;

public class NetUtil {
    /** Server clock minus device clock, in seconds. */
    public static long TIME_STAMP = 0;
    public static String WEB_HOST = "";
    public static int WX_LAUNCH_MINI_TYPE = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;

    private static String apiHost = "";
    private static String apiHostV = "";

    /** Reads the base addresses from the app's settings (res/values/config.xml). */
    public static void init(Context context) {
        // Must run before any request is built, since get, getV and post put these hosts in front
        // of each path.
        apiHost = context.getString(R.string.api_host);
        apiHostV = context.getString(R.string.api_host_v);
        WEB_HOST = context.getString(R.string.web_host);
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static GetRequest get(Context context, String path) {
        return get(context, path, null);
    }

    public static GetRequest get(Context context, String path, Map<String, String> params) {
        return OkGo.get(apiHost + path).tag(context).params(params)
                .params("session_id", CartUtil.getSessionId(context));
    }

    public static GetRequest getV(Context context, String path) {
        // Same as get, but against the second host and with no extra parameters.
        return OkGo.get(apiHostV + path).tag(context)
                .params("session_id", CartUtil.getSessionId(context));
    }

    public static PostRequest post(Context context, String path, Map<String, String> params) {
        return OkGo.post(apiHost + path).tag(context).params(params)
                .params("session_id", CartUtil.getSessionId(context));
    }

    public static void cancelTag(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    public static Intent getIntentWithUrl(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        // The address travels in the "url" extra.
        intent.putExtra("url", url);
        return intent;
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a context that is not an Activity; if no app can open the
        // address, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 means the package info could not be read.
            return 0;
        }
    }
}
