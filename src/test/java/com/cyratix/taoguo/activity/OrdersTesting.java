package com.cyratix.taoguo.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashSet;
import java.util.Set;

/** What the order screens' tests share: server counts, buttons by text, dialogs, pulls, the network. */
final class OrdersTesting {
    private OrdersTesting() {
    }

    /** Rows the order list shows for a state: one per pay_sn. */
    static int payments(ShopServer server, int state) {
        Set<String> sns = new HashSet<>();
        for (ShopState.Order o : server.state().orders) if (!o.deleted && o.state == state) sns.add(o.pay_sn);
        return sns.size();
    }

    /** Adds n orders in the given state, older than the seed's, each paid under its own pay_sn. */
    static void addOrders(ShopServer server, int n, int state, int presell) {
        ShopState.Order seed = server.state().order(5);
        for (int i = 0; i < n; i++) {
            ShopState.Order o = new ShopState.Order();
            o.order_id = 500 + i;
            o.pay_sn = "7000000005" + (10 + i);
            o.order_sn = "30000005" + (10 + i);
            o.store_id = seed.store_id;
            o.address_id = seed.address_id;
            o.state = state;
            o.is_presell = presell;
            o.goods = new int[][]{{106, 1}};
            o.delivery_date = seed.delivery_date;
            o.add_time = seed.add_time - 60 * (i + 1);
            server.state().orders.add(o);
        }
    }

    /** The button with this text among the views under root. */
    static View button(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = button(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks button i of the last UiUtil.showButtonMessage dialog. */
    static void dialogButton(int i) {
        LinearLayout buttons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_buttons);
        buttons.getChildAt(i).performClick();
    }

    /** Pulls the view down by 300px and lets go. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 310; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }
}
