/*
 * Robolectric tests for the day-detail screen, opened with the same extras the list card sends,
 * built from one server order by start. The screen nests lists: the outer rv holds one row per
 * state group, and each group's rv_store holds its order rows. orders() flattens these rows so
 * tests can pick rows by position. Actions go through button, which finds a row's button by its
 * label, and answer, which clicks a button of the latest dialog by index; the tests answer with
 * index 1 to go ahead. Server state is read back afterwards to check what each action changed.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.bean.ShipCouponBean;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TodayOrderDetailActivityTest {
    private ShopServer server;
    private TodayOrderDetailActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login();
    }


    /** Opens the day of order id, keyed as today_order_total keys it ("1" an address, "d1" a station). */
    private ActivityController<TodayOrderDetailActivity> start(int orderId, String addressKey) {
        ShopState.Order o = server.state().order(orderId);
        // Warehouse and batch are turned into strings, the form the list screen also sends.
        Intent intent = new Intent()
                .putExtra("address_id", addressKey)
                .putExtra("warehouse_id", "" + o.warehouse_id)
                .putExtra("delivery_date", o.delivery_date)
                .putExtra("delivery_batch", "" + o.delivery_batch)
                .putExtra("dlyp_id", o.dlyp_id);
        ActivityController<TodayOrderDetailActivity> c = Robolectric.buildActivity(TodayOrderDetailActivity.class, intent).setup();
        activity = c.get();
        return c;
    }

    private void open(int orderId, String addressKey) {
        start(orderId, addressKey);
        // Returns once at least one state group is laid out, so orders() has rows to read.
        waitUntil("day orders", () -> groups().getChildCount() > 0);
    }

    private RecyclerView groups() {
        return activity.findViewById(R.id.rv);
    }

    /** The order rows of every state group, top to bottom. */
    private ArrayList<View> orders() {
        ArrayList<View> r = new ArrayList<>();
        for (int i = 0; i < groups().getChildCount(); i++) {
            ViewGroup stores = groups().getChildAt(i).findViewById(R.id.rv_store);
            for (int j = 0; j < stores.getChildCount(); j++) r.add(stores.getChildAt(j));
        }
        return r;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A missing label fails with an AssertionError naming that label, not with a
     * NullPointerException.
     */
    private static View button(View order, String label) {
        ViewGroup g = order.findViewById(R.id.button_group_ll);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (label.equals(((TextView) g.getChildAt(i)).getText().toString())) return g.getChildAt(i);
        }
        throw new AssertionError("no button " + label);
    }

    /**
     * Uses the latest dialog shown. A later dialog replaces an earlier one as the target.
     */
    private static void answer(int button) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((ViewGroup) d.findViewById(R.id.ll_dialog_buttons)).getChildAt(button).performClick();
    }

    private String screen(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Strips the currency sign before parsing: "¥12.50" gives 12.5, and "-¥0.00" gives -0.0.
     */
    private static double yuan(String s) {
        return Double.parseDouble(s.replace("¥", ""));
    }

    /**
     * Order 1 with address key "1" opens a day holding orders 1 (unpaid) and 2 (awaiting
     * shipment). The paid total must equal the sum of the row prices within 0.001.
     */
    @Test
    public void showsTheDaysOrdersWithAmountsAndCountdowns() {
        open(1, "1");
        assertEquals("物流配送订单详情", screen(R.id.tv_title));
        assertEquals("王小果  13800000000", screen(R.id.buyer_name_tv));
        assertTrue(screen(R.id.delivery_date_tv).startsWith("预计送达 "));
        ArrayList<View> rows = orders();
        assertEquals(2, rows.size());
        assertEquals("待付款", text(rows.get(0), R.id.tv_order_state));
        assertEquals("待发货", text(rows.get(1), R.id.tv_order_state));
        assertEquals(yuan(screen(R.id.tv_real_amounts)), yuan(text(rows.get(0), R.id.goods_price_tv)) + yuan(text(rows.get(1), R.id.goods_price_tv)), 0.001);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ship_coupon).getVisibility());

        TextView countdown = rows.get(0).findViewById(R.id.tv_count_view);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        String before = countdown.getText().toString();
        assertTrue(before, before.startsWith("距结束 "));
        // Advancing the main looper 3 seconds lets the countdown tick, so its text must change.
        // The second row, which is not unpaid, shows no countdown.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(before.equals(countdown.getText().toString()));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.tv_count_view).getVisibility());
    }

    /**
     * Cancelling order 1 reloads the day down to one row, and the screen then offers a better
     * freight coupon. Accepting the offer opens the coupon chooser with a non-empty "list".
     */
    @Test
    public void cancelRefreshesAndTheBetterFreightCouponCanBeChosen() {
        open(1, "1");
        button(orders().get(0), "取消订单").performClick();
        answer(1);
        waitUntil("cancelled and reloaded", () -> orders().size() == 1);
        assertEquals(ShopState.CANCELLED, server.state().order(1).state);
        waitUntil("coupon offer", () -> "您有更好的运费优惠方案，是否更换？".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dialog_msg)));
        answer(1);
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectShipCouponActivity.class.getName(), choose.getComponent().getClassName());
        ArrayList<ShipCouponBean> coupons = choose.getParcelableArrayListExtra("list");
        assertFalse(coupons.isEmpty());

        int id = coupons.get(0).shipping_coupon_id;
        // Returns the first coupon as the chooser's result, so the freight discount stops reading
        // zero.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("shipping_coupon_id", id));
        waitUntil("coupon applied", () -> !"-¥0.00".equals(screen(R.id.tv_ship_coupon_amounts)));
        // Exactly the chosen coupon gets a used_key on the server; every other coupon stays
        // unused.
        for (ShopState.ShipCoupon c : server.state().ship_coupons) {
            assertEquals(c.shipping_coupon_id == id, c.used_key != null);
        }
    }

    /**
     * Order 3 is the only order of the station day, so a full refund closes the screen and leaves
     * the order refunded and cancelled.
     */
    @Test
    public void fullRefundOfTheLastOrderClosesTheScreen() {
        open(3, "d1");
        assertEquals("新发地自提订单详情", screen(R.id.tv_title));
        button(orders().get(0), "全额退款").performClick();
        answer(1);
        waitUntil("screen closed", activity::isFinishing);
        assertTrue(server.state().order(3).refunded);
        assertEquals(ShopState.CANCELLED, server.state().order(3).state);
    }

    @Test
    public void receiveThenDeleteTheLastOrderClosesTheScreen() {
        // The order is set to sent before opening, so its row offers the receive button. Receiving
        // sets it done; deleting it, the last order, closes the screen.
        server.state().order(3).state = ShopState.SENT;
        open(3, "d1");
        button(orders().get(0), "确认收货").performClick();
        answer(1);
        waitUntil("received", () -> "已完成".equals(text(orders().get(0), R.id.tv_order_state)));
        assertEquals(ShopState.DONE, server.state().order(3).state);

        button(orders().get(0), "删除订单").performClick();
        answer(1);
        waitUntil("screen closed", activity::isFinishing);
        assertTrue(server.state().order(3).deleted);
    }

    /**
     * The remark popup is found through the window's decor view. Saving writes the remark to both
     * orders of the day and shows it on the screen.
     */
    @Test
    public void theRemarkIsSaved() {
        open(1, "1");
        activity.findViewById(R.id.tv_remark).performClick();
        View popup = activity.getWindow().getDecorView();
        ((EditText) popup.findViewById(R.id.et_content)).setText("放门卫处");
        popup.findViewById(R.id.tv_confirm).performClick();
        waitUntil("saved", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("放门卫处", server.state().order(1).remark);
        assertEquals("放门卫处", server.state().order(2).remark);
        assertEquals("放门卫处", screen(R.id.tv_remark));
    }

    @Test
    public void aLoadAfterAnOfflineOneShowsTheOrdersAgain() {
        // The application's manager is used because no activity exists yet. With no network the
        // screen shows its error layout instead of the scroll view.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<TodayOrderDetailActivity> c = start(1, "1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.net_error_cl).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.scroll_view).getVisibility());

        // Restoring the network and then pausing and resuming the screen loads the orders, and the
        // views swap back.
        shadowOf(cm).setActiveNetworkInfo(network);
        c.pause().resume();
        waitUntil("day orders", () -> groups().getChildCount() > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.net_error_cl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view).getVisibility());
    }
}
