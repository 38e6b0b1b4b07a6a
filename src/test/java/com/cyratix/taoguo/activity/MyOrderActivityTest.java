/*
 * Robolectric tests of `MyOrderActivity`, a tabbed order list with one page per tab index, each
 * holding `order_list_rv`, a pull-to-refresh view and an error view. The pages are read from the
 * private field `vp_view_list` through reflection. Tests log in, start on a tab through the
 * `currentTab` extra, and call `waitRows` until the tab shows an expected row count, every row
 * labelled with one state. `row` finds a row by `pay_sn` through the adapter's private `list`
 * field. The `OrdersTesting` helpers change the server or drive buttons, dialogs, refresh and
 * connectivity.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.login;
import static com.cyratix.taoguo.TestSupport.server;
import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static com.cyratix.taoguo.activity.OrdersTesting.addOrders;
import static com.cyratix.taoguo.activity.OrdersTesting.button;
import static com.cyratix.taoguo.activity.OrdersTesting.dialogButton;
import static com.cyratix.taoguo.activity.OrdersTesting.payments;
import static com.cyratix.taoguo.activity.OrdersTesting.pull;
import static com.cyratix.taoguo.activity.OrdersTesting.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.OrderListAdapter;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.server.Payments;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;
import com.cyratix.taoguo.util.CartUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
        login();
    }

    /**
     * The `currentTab` extra picks the tab shown at start.
     */
    private static MyOrderActivity start(int tab) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("currentTab", tab);
        return Robolectric.buildActivity(MyOrderActivity.class, i).setup().get();
    }

    private static View page(MyOrderActivity a, int tab) {
        // Reads a private field by name, so a rename fails only when the test runs.
        List<View> pages = ReflectionHelpers.getField(a, "vp_view_list");
        return pages.get(tab);
    }

    private static RecyclerView list(MyOrderActivity a, int tab) {
        return page(a, tab).findViewById(R.id.order_list_rv);
    }

    /**
     * Returns -1 before any adapter is set, so a wait for 0 rows can't pass early.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Waits for the tab's list to show n rows, all with this state name. */
    private static RecyclerView waitRows(MyOrderActivity a, int tab, int n, String state) {
        RecyclerView rv = list(a, tab);
        // Also requires laid-out children and no pending layout, so the labels checked below are
        // current. The loop checks only the laid-out rows, not every adapter item.
        waitUntil(n + " rows of " + state, () -> count(rv) == n && rv.getChildCount() > 0 && !rv.isLayoutRequested());
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals(state, ((TextView) rv.getChildAt(i).findViewById(R.id.tv_order_status)).getText().toString());
        }
        return rv;
    }

    /** The laid-out row of the order with this pay_sn. */
    private static View row(RecyclerView rv, String paySn) {
        // An index in the adapter's private `list` is the adapter position. The row must be laid
        // out, or `itemView` throws.
        List<JSONObject> rows = ReflectionHelpers.getField(rv.getAdapter(), "list");
        for (int i = 0; i < rows.size(); i++) {
            if (paySn.equals(rows.get(i).optString("pay_sn"))) return rv.findViewHolderForAdapterPosition(i).itemView;
        }
        throw new AssertionError("no row " + paySn);
    }

    @Test
    public void opensOnTheGivenTabWithThatStatesOrders() {
        MyOrderActivity a = start(1);
        // The default state holds two unpaid payments.
        waitRows(a, 1, payments(server, ShopState.UNPAID), "待付款");
        assertEquals(2, payments(server, ShopState.UNPAID));
    }

    @Test
    public void tappingATabLoadsThatState() {
        MyOrderActivity a = start(0);
        waitUntil("all orders", () -> count(list(a, 0)) > 0);
        ((ViewGroup) a.findViewById(R.id.tabbar_ll)).getChildAt(3).performClick();
        // Tab bar child 3 selects tab 3, the state asserted below.
        waitRows(a, 3, payments(server, ShopState.SENT), "待收货");
    }

    @Test
    public void pullDownReloadsTheList() {
        MyOrderActivity a = start(1);
        waitRows(a, 1, 2, "待付款");
        waitForAnswers();
        // Paying one of the two unpaid orders on the server makes the pulled reload show one row.
        Payments.markPaid(server, "900000000001");
        pull(page(a, 1).findViewById(R.id.xRefreshView));
        waitRows(a, 1, 1, "待付款");
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndStopsAtTheLast() {
        // The first page holds 15 rows. After scrolling, the 21 rows are the 20 added orders plus
        // one from the default state.
        addOrders(server, 20, ShopState.DONE, 0);
        MyOrderActivity a = start(4);
        RecyclerView rv = waitRows(a, 4, 15, "已完成");
        rv.scrollToPosition(14);
        waitRows(a, 4, 21, "已完成");
        rv.scrollToPosition(20);
        waitUntil("end marker", () -> rv.findViewHolderForAdapterPosition(20) != null
                && rv.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.iv_no_more).getVisibility() == View.VISIBLE);
        assertEquals(21, count(rv));
        // The flag for tab 4 is cleared once the last page has loaded.
        assertTrue(!((boolean[]) ReflectionHelpers.getField(a, "hasMores"))[4]);
    }

    @Test
    public void cancelAfterItsDialogCancelsTheOrderAndRefreshes() {
        MyOrderActivity a = start(1);
        RecyclerView rv = waitRows(a, 1, 2, "待付款");
        button(row(rv, "900000000001"), "取消订单").performClick();
        // `dialogButton(1)` presses the second dialog button, the confirming one in these tests.
        dialogButton(1);
        waitUntil("cancelled", () -> server.state().order(1).state == ShopState.CANCELLED);
        waitRows(a, 1, 1, "待付款");
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullRefundAfterItsDialogRefundsTheOrderAndRefreshes() {
        MyOrderActivity a = start(2);
        int paid = payments(server, ShopState.PAID);
        RecyclerView rv = waitRows(a, 2, paid, "待发货");
        button(row(rv, "900000000002"), "全额退款").performClick();
        dialogButton(1);
        waitUntil("refunded", () -> server.state().order(2).refunded);
        // The refunded order leaves the paid tab, so one row fewer shows.
        waitRows(a, 2, paid - 1, "待发货");
    }

    @Test
    public void returnAndRefundOpensTheDialer() {
        MyOrderActivity a = start(3);
        RecyclerView rv = waitRows(a, 3, 1, "待收货");
        button(row(rv, "900000000008"), "退款退货").performClick();
        dialogButton(1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Return-and-refund confirms into a dial intent instead of a server call.
        assertEquals("tel:12345678900", dial.getDataString());
    }

    @Test
    public void payShowsTheServersMethodsAndSendsThePayment() {
        MyOrderActivity a = start(1);
        RecyclerView rv = waitRows(a, 1, 2, "待付款");
        button(row(rv, "900000000001"), "去支付").performClick();
        View content = a.findViewById(android.R.id.content);
        waitUntil("pay methods", () -> content.findViewById(R.id.rv_pay_method) != null
                && ((RecyclerView) content.findViewById(R.id.rv_pay_method)).getChildCount() > 0);
        RecyclerView methods = content.findViewById(R.id.rv_pay_method);
        // The method list shows one entry fewer than the server's payments list.
        assertEquals(server.state().payments.size() - 1, methods.getAdapter().getItemCount());
        assertEquals("微信支付", ((TextView) methods.getChildAt(0).findViewById(R.id.tv_pay_name)).getText().toString());
        content.findViewById(R.id.tv_confirm).performClick();
        // The pay reply stores the order's `pay_sn` through `CartUtil`. No payment completes, so
        // the order stays unpaid.
        waitUntil("pay answered", () -> "900000000001".equals(CartUtil.getPay_sn(a)));
        assertEquals(ShopState.UNPAID, server.state().order(1).state);
    }

    @Test
    public void aRowOpensItsOrderDetail() {
        MyOrderActivity a = start(1);
        RecyclerView rv = waitRows(a, 1, 2, "待付款");
        row(rv, "900000000001").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("900000000001", next.getStringExtra("order_id"));
    }

    @Test
    public void emptyListButtonOpensTheShopTab() {
        // With no orders the empty view shows. Its buy button opens `MainActivity` on tab 2 and
        // finishes this screen.
        server.state().orders.clear();
        MyOrderActivity a = start(0);
        View empty = page(a, 0).findViewById(R.id.empty_view);
        waitUntil("empty view", empty::isShown);
        empty.findViewById(R.id.empty_buy_tv).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("tab", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aLoadMoreThatFailedOfflineLoadsThatPageOnTheNextScroll() {
        addOrders(server, 20, ShopState.DONE, 0);
        MyOrderActivity a = start(4);
        RecyclerView rv = waitRows(a, 4, 15, "已完成");
        waitForAnswers();
        // The load-more fails offline and shows the error view. After going back online, the test
        // scrolls to the top and back so the same page is requested again and arrives.
        setOnline(false);
        rv.scrollToPosition(14);
        waitUntil("network error", page(a, 4).findViewById(R.id.net_error_cl)::isShown);
        setOnline(true);
        rv.scrollToPosition(0);
        waitUntil("top row", () -> rv.findViewHolderForAdapterPosition(0) != null);
        rv.scrollToPosition(14);
        waitRows(a, 4, 21, "已完成");
    }

    @Test
    public void aPaidResultReloadsTheList() {
        MyOrderActivity a = start(1);
        waitRows(a, 1, 2, "待付款");
        waitForAnswers();
        Payments.markPaid(server, "900000000007");
        // The success event triggers a reload. The server was paid first, so the reload has one
        // unpaid row fewer.
        EventBus.getDefault().post(new PayResultEvent(PayResultEvent.SUCCESS, "900000000007"));
        waitRows(a, 1, 1, "待付款");
    }

    @Test
    public void offlineShowsTheNetworkErrorAndReloadWorks() {
        setOnline(false);
        MyOrderActivity a = start(1);
        View error = page(a, 1).findViewById(R.id.net_error_cl);
        waitUntil("network error", error::isShown);
        setOnline(true);
        // The reload button retries now that the network is back, and hides the error view.
        error.findViewById(R.id.tv_reload).performClick();
        waitRows(a, 1, 2, "待付款");
        assertEquals(View.GONE, error.getVisibility());
    }
}
