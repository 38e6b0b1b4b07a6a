/*
 * Connects the app to the Unicorn customer-service SDK. initQiYuKeFu registers the SDK with an app
 * key, default options and a Glide-backed image loader. Every consultService overload funnels into
 * the six-argument version, which either opens a chat session or shows a dialog when the service
 * is unavailable. Before opening a session, that method pushes fresh options, binds the user
 * account read from the "login" preferences, and tags the session with a VIP group and level.
 * Pending image-load targets are shared across loads in a static set. inMainProcess blocks until
 * the running-process list names the current process.
 */
package com.cyratix.taoguo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.OnMessageItemClickListener;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.cyratix.taoguo.R;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * 七鱼客服工具类
 */
public class QiYuKeFuUtil {
    /**
     * Pending Glide targets shared by every loadImage call. A target leaves the set when it is
     * cleared, or when it fails or finishes while the SDK gave a non-null listener, so with a null
     * listener it stays here after loading.
     */
    private static Set<Target> collectionSet = new HashSet<>();
    private static final String appKey = "YOUR_QIYU_APP_KEY";

    /**
     * 初始化七鱼
     *
     * @param mContext
     */
    public static boolean initQiYuKeFu(Context mContext) {
        // Options are built here without a message click listener; consultService later pushes
        // options that can carry one. The boolean result of Unicorn.init is returned unchanged.
        boolean initialized = Unicorn.init(mContext, appKey, options(mContext), new UnicornImageLoader() {
            @Override
            public Bitmap loadImageSync(String uri, int width, int height) {
                // The synchronous path yields no bitmap; images reach the SDK only through the
                // asynchronous loadImage below.
                return null;
            }

            @Override
            public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
                // Only the three load callbacks do work; the lifecycle, size and request methods
                // are empty, and getRequest reports no request.
                Target loadTarget = new Target<Bitmap>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDestroy() {

                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        if (listener != null) {
                            listener.onLoadFailed(e);
                            collectionSet.remove(this);
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (listener != null) {
                            listener.onLoadComplete(resource);
                            collectionSet.remove(this);
                        }
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Clearing removes the target whether or not a listener was given.
                        collectionSet.remove(this);
                    }

                    @Override
                    public void getSize(SizeReadyCallback cb) {

                    }

                    @Override
                    public void setRequest(Request request) {

                    }

                    @Override
                    public Request getRequest() {
                        return null;
                    }
                };
                // Added before the request starts, so the failure call in the catch branch can
                // take it back out.
                collectionSet.add(loadTarget);
                try {
                    // The bitmap is resized to the size the SDK asked for. SOURCE caches the
                    // original download on disk, so other sizes of the same uri reuse it. An
                    // exception thrown while starting the load is reported as a failed load.
                    Glide.with(mContext)
                            .load(uri)
                            .asBitmap()
                            .override(width, height)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(loadTarget);
                } catch (Exception e) {
                    // Routes the exception through the same failure path as a Glide error: the
                    // listener is told and the target leaves the set.
                    loadTarget.onLoadFailed(e, null);
                }
            }
        });
        return initialized;
    }

    /**
     * <p>客服入口</p>
     *
     * @param context
     */
    public static void consultService(Context context) {
        // With no source given, the page title defaults to the customer-service name string
        // resource. The ProductDetail overloads without a title use the same default.
        consultService(context, null, context.getResources().getString(R.string.qi_yu_customer_service_name), null, null, null);
    }

    /**
     * <p>客服入口 (带来源标题)</p>
     *
     * @param context
     * @param sourceTitle 来源页面标题
     */
    public static void consultService(Context context, String sourceTitle) {
        consultService(context, null, sourceTitle, null, null, null);
    }

    public static void consultService(Context context, String sourceUrl, String sourceTitle) {
        consultService(context, sourceUrl, sourceTitle, null, null, null);
    }

    public static void consultService(Context context, String sourceUrl, ProductDetail productDetail) {
        consultService(context, sourceUrl, context.getResources().getString(R.string.qi_yu_customer_service_name), null, productDetail, null);
    }

    public static void consultService(Context context, String sourceUrl, ProductDetail productDetail, OnMessageItemClickListener listener) {
        consultService(context, sourceUrl, context.getResources().getString(R.string.qi_yu_customer_service_name), null, productDetail, listener);
    }

    public static void consultService(Context context, String sourceUrl, String sourceTitle, String customInfo) {
        consultService(context, sourceUrl, sourceTitle, customInfo, null, null);
    }

    public static void consultService(Context context, String sourceUrl, String sourceTitle, ProductDetail productDetail) {
        consultService(context, sourceUrl, sourceTitle, null, productDetail, null);
    }

    public static void consultService(Context context, String sourceUrl, String sourceTitle, ProductDetail productDetail, OnMessageItemClickListener listener) {
        consultService(context, sourceUrl, sourceTitle, null, productDetail, listener);
    }

    /**
     * <p>打开客服会话；服务不可用时弹框提示</p>
     *
     * @param context        上下文
     * @param sourceUrl      标识当前用户的来源页面
     * @param sourceTitle    标识当前用户的来源页面标题
     * @param customInfo
     * @param productDetail  商品详情提审素材
     * @param onShopTypeItem 拦截消息气泡点击事件
     */
    public static void consultService(Context context, String sourceUrl, String sourceTitle, String customInfo, ProductDetail productDetail, OnMessageItemClickListener onShopTypeItem) {
        // When the SDK reports the service as unavailable, only a dialog is shown and no session
        // is opened. If no network is connected, the retry message with an OK button is shown;
        // otherwise the AppKey message with a cancel button is shown.
        if (!Unicorn.isServiceAvailable()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (!isNetworkAvailable(context)) {
                builder.setMessage("网络状况不佳，请重试。");
                builder.setPositiveButton("确定", null);
            } else {
                builder.setMessage("未成功绑定 AppKey 无法联系客服");
                builder.setNegativeButton("取消", null);
            }
            builder.show();
        } else {
            // A new options object carrying this call's click listener is pushed before the
            // session opens. With a null listener, it matches the defaults built at init.
            Unicorn.updateOptions(options(context, onShopTypeItem));
            //点开即绑定账户
            QiYuKeFuUtil.setUserInfo(context);
            ConsultSource consultSource = new ConsultSource(sourceUrl, sourceTitle, customInfo);
            consultSource.productDetail = productDetail;
            // Group and level come from CartUtil here, while setUserInfo reads its own copies from
            // the login preferences.
            int groupId = CartUtil.getVip_group(context);
            int vipLevel = CartUtil.getVip_level(context);
            consultSource.groupId = groupId;
            consultSource.vipLevel = vipLevel;
            // The activity title is always the resource name; sourceTitle travels only inside
            // ConsultSource.
            String title = context.getResources().getString(R.string.qi_yu_customer_service_name);
            Unicorn.openServiceActivity(context, title, consultSource);
        }
    }

    /**
     * Rebuilds the default options, with no message click listener.
     */
    public static void updateOptions(Activity activity) {
        Unicorn.updateOptions(options(activity));
    }

    private static YSFOptions options(Context context) {
        return options(context, null);
    }

    /**
     * 初始化选项
     *
     * @return
     */
    private static YSFOptions options(Context context, OnMessageItemClickListener onShopTypeItem) {
        YSFOptions options = new YSFOptions();
        options.statusBarNotificationConfig = new StatusBarNotificationConfig();
        UICustomization uiCustomization = new UICustomization();
        // Both avatars are given as android.resource URI strings built by imageTranslateUri.
        uiCustomization.leftAvatar = imageTranslateUri(context, R.mipmap.app_icon);
        uiCustomization.rightAvatar = imageTranslateUri(context, R.mipmap.profile_icon);
        uiCustomization.hideKeyboardOnEnterConsult = true;
        options.uiCustomization = uiCustomization;
        // The listener field is assigned only when one is given; otherwise it keeps whatever
        // default YSFOptions holds.
        if (onShopTypeItem != null) {
            options.onMessageItemClickListener = onShopTypeItem;
        }
        return options;
    }

    /**
     * <p>将商户用户账号和昵称保存在七鱼SDK中</p>
     *
     * @param context
     */
    private static void setUserInfo(Context context) {
        // Missing keys fall back to empty strings and zero.
        SharedPreferences login = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        String memberName = login.getString("member_name", "");//昵称
        String bindPhone = login.getString("member_mobile_bind", "");//1：本地是现有手机号
        String existPhone = login.getString("member_mobile", "");//现有手机号
        int vip_level = login.getInt("vip_level", 0);//会员等级
        int vip_group = login.getInt("vip_group", 0);//会员分组
        YSFUserInfo userInfo = new YSFUserInfo();
        // member_mobile_bind picks the user id. "1" uses member_mobile, an empty or missing value
        // uses member_name, and any other value leaves the id empty. For example, a value of "0"
        // gives an empty id, so only the real_name entry is sent.
        if ("1".equals(bindPhone)) {
            userInfo.userId = existPhone;
        } else if ("".equals(bindPhone)) {
            userInfo.userId = memberName;
        } else {
            userInfo.userId = "";
        }
        // The data field is a JSON array string. JSONObject.quote escapes and double-quotes the
        // name and id, and the VIP numbers are written as quoted strings, so vip_level 3 becomes
        // "3". When the id came from member_name, mobile_phone carries that name.
        if (TextUtils.isEmpty(userInfo.userId)) {
            userInfo.data = "[{\"key\":\"real_name\", \"value\":" + JSONObject.quote(memberName) + "}]";//昵称
        } else {
            userInfo.data = "[{\"key\":\"real_name\", \"value\":" + JSONObject.quote(memberName) + "}," +
                    "{\"key\":\"mobile_phone\", \"value\":" + JSONObject.quote(userInfo.userId) + "}," +
                    "{\"key\":\"vipLevel\", \"value\":\"" + vip_level + "\"}," +
                    "{\"key\":\"groupId\", \"value\":\"" + vip_group + "\"}]";
        }
        Unicorn.setUserInfo(userInfo);
    }

    /**
     * <p>是否联网</p>
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED; a missing manager or network list
        // gives false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo ni : infos) {
                    if (ni.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 是否在主进程
     *
     * @param context
     * @return
     */
    public static boolean inMainProcess(Context context) {
        // The main process is named exactly after the package; extra processes carry a suffix,
        // e.g. "com.cyratix.taoguo:remote".
        String packageName = context.getPackageName();
        // getProcessName does not return until the current pid appears in the running-process
        // list.
        String processName = getProcessName(context);
        return packageName.equals(processName);
    }

    // 轮询直到取得当前进程名
    private static String getProcessName(Context context) {
        // Each pass re-reads the running-process list. If the current pid is absent or its name is
        // empty, it sleeps 100 ms and tries again. An interrupt is printed and the loop continues,
        // so the method never returns null.
        String processName = null;
        while (true) {
            ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.pid == android.os.Process.myPid()) {
                    processName = info.processName;
                    break;
                }
            }
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private static String imageTranslateUri(Context context, int id) {
        Resources resource = context.getResources();
        String resourcePackageName = resource.getResourcePackageName(id);
        String resourceTypeName = resource.getResourceTypeName(id);
        String resourceEntryName = resource.getResourceEntryName(id);
        return Uri.parse("android.resource://" + resourcePackageName + "/" + resourceTypeName + "/" + resourceEntryName).toString();
    }
}
