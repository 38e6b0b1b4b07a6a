/*
 * Fetches the server's popup list and routes each enabled entry to one method of
 * HandlePopListener, chosen by the entry's type string. The loop walks the array in order and
 * skips entries whose popups_status is not 1. For known types it takes the entry's info object and
 * passes it on with the type; the cashback type instead gets the activity name and link URL plus
 * the whole array. One response can therefore trigger several listener calls, in array order.
 * Parse failures and network errors both end silently with no callback.
 */
package com.cyratix.taoguo.util.netutil;

import android.content.Context;
import android.text.TextUtils;

import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopNetHandleUtil {
    public static void getPops(Context mContext, final HandlePopListener listener) {
        Map<String, String> params = new HashMap<>();
        // The request sends an empty parameter map and uses OkGo's plain StringCallback, so
        // onSuccess receives the raw body with no isSafe flag.
        NetUtil.get(mContext, "app/popups/popups", params).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    JSONObject root = new JSONObject(s);
                    // Only a code of 200 is processed; a missing code reads as 0 and is ignored.
                    if (root.optInt("code") == 200) {
                        JSONArray jsonArray = root.optJSONArray("data");
                        // A missing or empty data array ends the call without notifying the
                        // listener.
                        if (jsonArray == null || jsonArray.length() == 0) {
                            return;
                        }

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The catch sits outside the loop, so an exception while handling one
                            // entry stops every entry after it.
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            String type = jsonObject.optString("type");

                            // A missing popups_status reads as 0, so such entries are skipped like
                            // disabled ones.
                            int isShow = jsonObject.optInt("popups_status");

                            if (isShow != 1) {
                                continue;
                            }

                            // Entries are dispatched by their type string; unknown types and
                            // entries without an info object are ignored. The type itself is
                            // passed on to the listener too.
                            if (TextUtils.equals("popupsCashback", type)) {
                                JSONObject infoObject = jsonObject.optJSONObject("info");

                                if (infoObject != null) {
                                    // optString yields "" for missing keys, so the listener can
                                    // receive empty name or URL strings.
                                    String actName = infoObject.optString("activity_name");

                                    String actUrl = infoObject.optString("link_url");

                                    if (listener != null) {
                                        // The full data array is passed, not just this entry, so
                                        // the listener can inspect the other popups.
                                        listener.showVipActPop(actName, actUrl, jsonArray, type);
                                    }
                                }
                            } else if (TextUtils.equals("cpqxToast", type)) {
                                JSONObject infoObject = jsonObject.optJSONObject("info");
                                if (infoObject != null) {
                                    if (listener != null) {
                                        listener.showFreshAct(infoObject, type);
                                    }
                                }
                            }  else if (TextUtils.equals("promotion", type)) {
                                JSONObject infoObject = jsonObject.optJSONObject("info");
                                if (infoObject != null) {
                                    if (listener != null) {
                                        listener.showComAct(infoObject, type);
                                    }
                                }
                            } else if (TextUtils.equals("registerGuide", type)) {
                                JSONObject infoObject = jsonObject.optJSONObject("info");
                                if (infoObject != null) {
                                    if (listener != null) {
                                        listener.showRegisterGuide(infoObject, type);
                                    }
                                }
                            } else if (TextUtils.equals("popups", type)) {
                                JSONObject infoObject = jsonObject.optJSONObject("info");
                                if (infoObject != null) {
                                    if (listener != null) {
                                        listener.showRedBag(infoObject, type);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catching Exception also covers runtime errors such as a null entry, so every
                    // failure ends quietly.
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, and no popup callback fires.
            @Override
            public void onError(Call call, Response response, Exception e) {

            }
        });
    }

    /**
     * Implementers provide all five methods; each receives the type string that selected it, so
     * one handler can serve several types.
     */
    public interface HandlePopListener {
        void showVipActPop(String actName, String actUrl, JSONArray array, String type);

        void showFreshAct(JSONObject info, String type);

        void showComAct(JSONObject info, String type);

        void showRegisterGuide(JSONObject info, String type);

        void showRedBag(JSONObject info, String type);
    }
}
