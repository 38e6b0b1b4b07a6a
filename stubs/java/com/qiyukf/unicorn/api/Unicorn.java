// Stand-in for the QiYu customer-service SDK's entry point com.qiyukf.unicorn.api.Unicorn (a chat
// service, not rebuilt): it marks itself started, opens ServiceChatActivity, keeps the options whose
// link listener the chat calls, and keeps the unread-message count with its listeners.
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Unicorn {
    private static boolean initialized;
    private static int unreadCount;
    static YSFOptions options;
    private static final List<UnreadCountChangeListener> listeners = new CopyOnWriteArrayList<>();

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        initialized = true;
        return initialized;
    }

    public static boolean isServiceAvailable() {
        return initialized;
    }

    public static void updateOptions(YSFOptions options) {
        Unicorn.options = options;
    }

    public static void setUserInfo(YSFUserInfo userInfo) {
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceChatActivity.class);
        intent.putExtra(ServiceChatActivity.EXTRA_TITLE, title);
        if (source != null) {
            intent.putExtra(ServiceChatActivity.EXTRA_SOURCE_TITLE, source.title);
            if (source.productDetail != null) {
                intent.putExtra(ServiceChatActivity.EXTRA_PRODUCT_TITLE, source.productDetail.title);
                intent.putExtra(ServiceChatActivity.EXTRA_PRODUCT_DESC, source.productDetail.desc);
            }
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** add true registers the listener, false removes it. */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    /**
     * The service's side of the count: messages arrive (a higher count) or are read (0, when the
     * chat opens). Listeners hear of a change on the main thread.
     */
    public static void setUnreadCount(final int count) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setUnreadCount(count);
                }
            });
            return;
        }
        if (count == unreadCount) {
            return;
        }
        unreadCount = count;
        for (UnreadCountChangeListener listener : listeners) {
            listener.onUnreadCountChange(count);
        }
    }
}
