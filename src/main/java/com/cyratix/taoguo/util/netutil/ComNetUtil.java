/*
 * Wraps two shared GET requests in static helpers that report back through small listener
 * interfaces. loadIfShipCouponChanged first checks connectivity, then asks the server whether the
 * shipping and coupon choice can change. When the response's data object flags a change, it shows
 * a two-button dialog whose confirm button hands that object to the caller's listener.
 * refreshTimeStamp fetches the server time and stores its offset from the device clock in
 * NetUtil.TIME_STAMP, then saves an update flag through ShareUtil before notifying its listener.
 * Of the two, only the shipping check hides the loading indicator; the timestamp refresh ignores
 * errors without any callback.
 */
package com.cyratix.taoguo.util.netutil;

import android.content.Context;
import android.view.View;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.ShareUtil;
import com.cyratix.taoguo.util.UiUtil;

import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用的数据请求
 */
public class ComNetUtil {
    /**
     * 检查是否运费和优惠券是否能更换
     * @param mContext
     * @param param
     * @param successListener
     */
    public static void loadIfShipCouponChanged(final Context mContext, Map<String, String> param, final OnNeedNavListener successListener) {
        // When offline, the loading indicator is hidden and a toast shown instead of sending the
        // request, so the listener is never called in that case.
        if (!NetUtil.isConnect(mContext)) {
            UiUtil.hideLoading(mContext);
            UiUtil.showToast(mContext, mContext.getString(R.string.net_disconnect));
            return;
        }

        NetUtil.get(mContext, "app/order/after-cancel-order-shipping", param).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isSafe) {
                // Loading is hidden before parsing, so it disappears even when the body cannot be
                // parsed.
                UiUtil.hideLoading(mContext);

                try {
                    JSONObject root = new JSONObject(body);
                    // getInt throws a JSONException when "code" is missing or not numeric, which
                    // the catch below only logs; any code other than 200 also ends without a
                    // dialog.
                    if (root.getInt("code") == 200) {
                        JSONObject jsonObject = root.optJSONObject("data");
                        //1 有提示 0 不提示  切换  返回  提示框
                        if(jsonObject.optInt("is_change")!=0){
                            // The whole data object is forwarded, so the listener later receives
                            // exactly the fields the server sent.
                            ComNetUtil.showDialog(mContext,jsonObject,successListener);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                UiUtil.hideLoading(mContext);
            }
        });
    }


    /**
     * The labels array and the listeners array are matched by index, so button 0 ("算了") runs the
     * empty listener and button 1 ("立即更换") runs changeClickListener; a null listener makes
     * confirming do nothing.
     */
    private static void showDialog(Context context, JSONObject jsonObject, OnNeedNavListener listener){
         View.OnClickListener changeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNeedChange(jsonObject);
                }
            }
        };

        View.OnClickListener[] listeners = {new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }, changeClickListener};

        UiUtil.showButtonMessage(context, "提示", "您有更好的运费优惠方案，是否更换？", null, null, new String[]{"算了", "立即更换"}, listeners);

    }

    /**
     * Implemented by callers to act on the server's data object once the user picks the change
     * button.
     */
    public interface OnNeedNavListener {
        void onNeedChange(JSONObject jsonObject);
    }

    /**
     * 刷新时间戳
     * @param mContext
     */
    public static void refreshTimeStamp(final Context mContext, final OnTimeRefreshListener listener) {
        // The request is tagged with the context, so OkGo requests can later be cancelled by that
        // tag.
        NetUtil.get(mContext, "version/versioninfo.php").tag(mContext).execute(new NetStringCallback(mContext) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isSafe) {
                try {
                    JSONObject root = new JSONObject(body);
                    if (root.optInt("code") == 200) {
                        JSONObject jsonObject = root.optJSONObject("data");

                        long remoteTimeStamp = jsonObject.optLong("server_timestamp");

                        // The offset is in seconds, server minus device: a server value of 1000100
                        // against a device clock of 1000000000 ms (1000000 s) gives TIME_STAMP =
                        // 100.
                        NetUtil.TIME_STAMP = remoteTimeStamp - System.currentTimeMillis() / 1000;

                        String isNeedUpdate = "0";
                        JSONObject updateObject = jsonObject.optJSONObject("update");
                        // A missing update object or version reads as 0, so need_update is then
                        // saved as "0".
                        int latestVersion = updateObject == null ? 0 : updateObject.optInt("version");
                        int versionCode = NetUtil.getAppVersionCode(mContext);
                        // With an installed version code of 12, a server version of 13 sets "1",
                        // while 13 against 13 keeps "0".
                        if (versionCode < latestVersion) {
                            isNeedUpdate = "1";
                        }
                        // The flag is written on every successful refresh, so an older "1" is
                        // overwritten by "0" once the app is current.
                        ShareUtil.save(mContext, "need_update", isNeedUpdate);

                        // The listener runs only after a 200 response has been parsed, and only
                        // after the offset and flag are stored.
                        if (listener != null) {
                            listener.onTimeRefresh();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are swallowed, leaving TIME_STAMP and the saved flag unchanged and
            // the listener uncalled.
            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
            }
        });
    }

    public interface OnTimeRefreshListener {
        void onTimeRefresh();
    }
}
