/*
 * Drives the pre-sell order list against the seeded server, covering paging, pull-to-refresh, the
 * shipping-day label, each order action and opening a row's detail. The seed has two pre-sell
 * orders, 6 and 7; addOrders appends paid pre-sell orders with older add times, so they sort after
 * the seed. Rows are found by order_id in the adapter's JSON data rather than by position, because
 * actions and paging can reorder or rebind them. Every action is confirmed through the dialog's
 * button 1, and its result is checked both in the row's tip text and in the server state.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.login;
import static com.cyratix.taoguo.TestSupport.server;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static com.cyratix.taoguo.activity.OrdersTesting.addOrders;
import static com.cyratix.taoguo.activity.OrdersTesting.button;
import static com.cyratix.taoguo.activity.OrdersTesting.dialogButton;
import static com.cyratix.taoguo.activity.OrdersTesting.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.adapter.PreSellAdapter;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PreSellActivityTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
        login();
    }

    private static RecyclerView start(int rows) {
        PreSellActivity a = Robolectric.buildActivity(PreSellActivity.class).setup().get();
        return waitRows(a.findViewById(R.id.rv_pre_sell), rows);
    }

    private static RecyclerView waitRows(RecyclerView rv, int n) {
        // The count alone can be reached before the rows exist, so the wait also requires attached
        // children and no pending layout.
        waitUntil(n + " rows", () -> rv.getAdapter().getItemCount() == n && rv.getChildCount() > 0 && !rv.isLayoutRequested());
        return rv;
    }

    /** The laid-out row of this order. */
    private static View row(RecyclerView rv, int orderId) {
        PreSellAdapter adapter = (PreSellAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.data.size(); i++) {
            // Assumes the matching row is laid out; otherwise findViewHolderForAdapterPosition
            // returns null and the call fails.
            if (adapter.data.get(i).optInt("order_id") == orderId) return rv.findViewHolderForAdapterPosition(i).itemView;
        }
        // Fails when the order is not in the adapter's data at all, for example after it has been
        // deleted.
        throw new AssertionError("no row " + orderId);
    }

    private static String tip(View row) {
        return ((TextView) row.findViewById(R.id.tv_pre_sell_tip)).getText().toString();
    }

    @Test
    public void listsThePreSellOrdersPageByPage() {
        // 2 seeded plus 12 added makes 14 orders, more than one page, so the first load shows
        // pageSize rows and the second page brings the total to 14.
        addOrders(server, 12, ShopState.PAID, 1);
        RecyclerView rv = start(PreSellActivity.pageSize);
        rv.scrollToPosition(PreSellActivity.pageSize - 1);
        waitRows(rv, 14);
        rv.scrollToPosition(13);
        // The end marker is awaited on the last row, position 13, showing that nothing is left to
        // load after the second page.
        waitUntil("end marker", () -> rv.findViewHolderForAdapterPosition(13) != null
                && rv.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.iv_no_more).getVisibility() == View.VISIBLE);
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    @Test
    public void pullDownReloadsTheList() {
        RecyclerView rv = start(2);
        addOrders(server, 1, ShopState.PAID, 1);
        // The pull goes to the list's parent, which handles the gesture; the order added before
        // the pull appears only after the reload.
        pull(((View) rv.getParent()));
        waitRows(rv, 3);
    }

    @Test
    public void aPaidOrderShowsItsShippingDay() {
        RecyclerView rv = start(2);
        TextView left = row(rv, 6).findViewById(R.id.tv_time_left);
        // Eleven seconds of main-looper time lets the row's timed label update run before it is
        // read.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        LocalDate day = LocalDate.parse(server.state().order(6).delivery_date);
        // Month and day come from the int values of the parsed delivery date, so they appear
        // without zero padding.
        assertEquals("预计" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日发货", left.getText().toString());
    }

    @Test
    public void cancelAfterItsDialogCancelsTheOrder() {
        RecyclerView rv = start(2);
        button(row(rv, 7), "取消订单").performClick();
        dialogButton(1);
        waitUntil("cancelled", () -> "已取消".equals(tip(row(rv, 7))));
        assertEquals(ShopState.CANCELLED, server.state().order(7).state);
        // A cancelled pre-sell order then offers the delete button in its row.
        assertNotNull(button(row(rv, 7), "删除订单"));
    }

    @Test
    public void aCancelAndARefundStayDoneWhenTheNextPageRebindsTheRows() {
        addOrders(server, 12, ShopState.PAID, 1);
        RecyclerView rv = start(PreSellActivity.pageSize);
        // Each entry holds the order id, the button label to press and the tip text expected once
        // the action is done.
        String[][] acts = {{"7", "取消订单", "已取消"}, {"6", "全额退款", "已退款"}};
        for (String[] act : acts) {
            button(row(rv, Integer.parseInt(act[0])), act[1]).performClick();
            dialogButton(1);
            waitUntil(act[2], () -> act[2].equals(tip(row(rv, Integer.parseInt(act[0])))));
        }
        // Scrolling to the last row of the first page triggers loading of page two, which rebinds
        // the rows already shown.
        rv.scrollToPosition(PreSellActivity.pageSize - 1);
        waitRows(rv, 14);
        rv.scrollToPosition(0);
        waitUntil("first rows", () -> rv.findViewHolderForAdapterPosition(1) != null && !rv.isLayoutRequested());
        for (String[] act : acts) {
            View row = row(rv, Integer.parseInt(act[0]));
            assertEquals(act[2], tip(row));
            // The button used must be gone after the rebind, so each row keeps its done state
            // instead of falling back to the state loaded with the page.
            assertNull(button(row, act[1]));
        }
    }

    @Test
    public void deleteAfterItsDialogRemovesTheOrder() {
        // The state is set before the list loads, so the row is first bound as cancelled and shows
        // its delete button.
        server.state().order(7).state = ShopState.CANCELLED;
        RecyclerView rv = start(2);
        button(row(rv, 7), "删除订单").performClick();
        dialogButton(1);
        waitRows(rv, 1);
        assertTrue(server.state().order(7).deleted);
        // With order 7 gone, order 6 moves to the first slot.
        assertEquals(6, ((PreSellAdapter) rv.getAdapter()).data.get(0).optInt("order_id"));
    }

    @Test
    public void receiveAfterItsDialogCompletesTheOrder() {
        server.state().order(6).state = ShopState.SENT;
        RecyclerView rv = start(2);
        button(row(rv, 6), "确认收货").performClick();
        dialogButton(1);
        waitUntil("received", () -> "已完成".equals(tip(row(rv, 6))));
        assertEquals(ShopState.DONE, server.state().order(6).state);
    }

    @Test
    public void fullRefundAfterItsDialogRefundsTheOrder() {
        RecyclerView rv = start(2);
        button(row(rv, 6), "全额退款").performClick();
        dialogButton(1);
        waitUntil("refunded", () -> "已退款".equals(tip(row(rv, 6))));
        // A refund sets the server's refunded flag instead of a new state value.
        assertTrue(server.state().order(6).refunded);
    }

    @Test
    public void aRowOpensItsOrderInTheDetail() {
        RecyclerView rv = start(2);
        row(rv, 6).performClick();
        // The row's context is the activity itself, so its shadow reports the intent the click
        // started.
        Intent next = shadowOf((PreSellActivity) rv.getContext()).getNextStartedActivity();
        assertEquals("6", next.getStringExtra("order_id"));
        // Building the detail from that very intent checks that the list passes an id the detail
        // screen can load.
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        RecyclerView shops = detail.findViewById(R.id.rv_shop_goods);
        waitUntil("detail", () -> shops.getChildCount() > 0);
        View card = shops.getChildAt(0);
        assertEquals("订单号：" + server.state().order(6).order_sn, ((TextView) card.findViewById(R.id.tv_order_sn)).getText().toString());
    }
}
