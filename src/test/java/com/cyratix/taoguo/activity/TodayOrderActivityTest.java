/*
 * Robolectric tests for the today-order list screen, run against the in-process shop server after
 * a login. Each test arranges server.state() first, then opens the activity and reads the "valid"
 * and "cancel" tab fragments through the small view helpers. When a test changes server state
 * mid-way (order states, goods storage), it does so before the refresh, tab switch or click that
 * makes the screen load again. Otherwise the change never shows on screen. In the default state
 * the first card holds orders 1 and 2 for the home address and the second holds order 3 at station
 * "d1".
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TodayOrderActivityTest {
    /**
     * Obtained fresh in setUp; tests mutate its state directly to build each case.
     */
    private ShopServer server;
    /**
     * Kept so tests can drive the lifecycle with pause().resume() after changing the network
     * state.
     */
    private ActivityController<TodayOrderActivity> controller;
    private TodayOrderActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login();
    }


    /**
     * setup() takes the activity through create, start and resume, so server state must already be
     * arranged when a test calls this.
     */
    private void open() {
        controller = Robolectric.buildActivity(TodayOrderActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Looks a tab up by its fragment tag, "valid" or "cancel". A missing fragment fails here with
     * a NullPointerException rather than an assertion.
     */
    private View tab(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Each tab's layout keeps its card list under R.id.rv.
     */
    private RecyclerView list(String tag) {
        return tab(tag).findViewById(R.id.rv);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The valid tab label carries the card count, e.g. "(2)" with two cards. With no cards it has
     * no count at all, as the last assertion of the reload test shows.
     */
    private String tabText() {
        return text(activity.getWindow().getDecorView(), R.id.tv_tab_valid);
    }

    /**
     * Waits for the exact card count and then for outstanding answers, so later state changes
     * start from a settled screen.
     */
    private void openWithCards(int count) {
        open();
        waitUntil(count + " cards", () -> list("valid").getChildCount() == count);
        waitForAnswers();
    }

    /** Pulls the list down past the refresh header, as a finger would. */
    static void pullDown(View v) {
        // Sends five events 20 ms apart, starting at the current uptime, at x 50. The first is
        // DOWN and the last is UP; the three between are MOVE. The finger travels from y 10 to
        // 300, and the final 300 is repeated so the UP lands where the last move ended.
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 200, 300, 300};
        for (int i = 0; i < ys.length; i++) {
            // For i = 0 this gives DOWN, for i = 4 UP, and MOVE for 1 to 3.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0);
            v.dispatchTouchEvent(e);
            // Each event goes back to the pool once it has been dispatched.
            e.recycle();
        }
    }

    /**
     * Reads the quantity from the server cart. It returns 0 both when no line exists for the goods
     * and when the line holds 0.
     */
    private int cartNum(int goodsId) {
        for (ShopState.CartLine c : server.state().cart) if (c.goods_id == goodsId) return c.goods_num;
        return 0;
    }

    /**
     * Orders 1 and 2 share the first card (two goods, both unpaid), and order 3 makes the station
     * card.
     */
    @Test
    public void validTabListsTheDayGroupsAndCountsThemOnTheTab() {
        openWithCards(2);
        assertEquals("有效订单(2)", tabText());
        // Cards keep server order: the home address at index 0, the station at index 1.
        View home = list("valid").getChildAt(0), station = list("valid").getChildAt(1);
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.rv_goods)).getAdapter().getItemCount());
        assertTrue(text(home, R.id.tv_delivery_date).startsWith("预计送达 "));
        assertEquals("2笔订单，2件商品待支付", text(home, R.id.tv_order_tips));
        assertEquals("王小果  13800000000", text(home, R.id.tv_receiver));
        assertEquals("新发地自提点", text(station, R.id.tv_shop_name));
        assertTrue(text(station, R.id.tv_delivery_date).startsWith("自提时间 "));
    }

    /**
     * Switching tabs hides the valid fragment and shows the cancel one. The default state already
     * holds one cancelled order.
     */
    @Test
    public void cancelledTabListsTodaysCancelledOrders() {
        open();
        activity.findViewById(R.id.tv_tab_cancel).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("valid").isHidden());
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("cancel").isHidden());
        waitUntil("cancelled orders", () -> list("cancel").getChildCount() == 1);
        assertEquals(View.GONE, tab("cancel").findViewById(R.id.ll_none).getVisibility());
        assertEquals("已取消", text(list("cancel").getChildAt(0), R.id.tv_order_status));

        // Order 3 is cancelled only after pending answers settle. Leaving the tab and coming back
        // must then reload the cancel list from one row to two.
        waitForAnswers();
        server.state().order(3).state = ShopState.CANCELLED;
        activity.findViewById(R.id.tv_tab_valid).performClick();
        activity.findViewById(R.id.tv_tab_cancel).performClick();
        waitUntil("the newly cancelled order", () -> list("cancel").getChildCount() == 2);
    }

    /**
     * A pull-down refresh drops order 3's card, 2 cards to 1, and the label follows to "(1)".
     */
    @Test
    public void pullDownAndTheReloadButtonLoadAgain() {
        openWithCards(2);
        server.state().order(3).state = ShopState.CANCELLED;
        pullDown(tab("valid").findViewById(R.id.refreshLayout));
        waitUntil("refreshed list", () -> list("valid").getChildCount() == 1);
        assertEquals("有效订单(1)", tabText());

        // With the active network set to null, pausing and resuming the screen makes the tab show
        // its network error layout.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        controller.pause().resume();
        View error = tab("valid").findViewById(R.id.rl_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The network comes back and orders 1 and 2 are cancelled before the reload click. With
        // all three orders cancelled, the reload must show the empty view.
        shadowOf(cm).setActiveNetworkInfo(network);
        waitForAnswers();
        server.state().order(1).state = ShopState.CANCELLED;
        server.state().order(2).state = ShopState.CANCELLED;
        error.findViewById(R.id.tv_reload).performClick();
        // The error layout hides at the click itself, before the answer arrives.
        assertEquals(View.GONE, error.getVisibility());
        waitUntil("empty list", () -> tab("valid").findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
        assertEquals("有效订单", tabText());
    }

    /**
     * The cart already holds 2 of goods 101, so reordering the home card brings it to 4 and adds 1
     * of goods 102.
     */
    @Test
    public void buyAgainAddsTheGoodsToTheCartAndOpensIt() {
        openWithCards(2);
        list("valid").getChildAt(0).findViewById(R.id.tv_buy_again).performClick();
        waitUntil("cart opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartAndClassActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("type"));
        assertEquals(4, cartNum(101));
        assertEquals(1, cartNum(102));
    }

    /**
     * With goods 102 out of stock, a dialog lists it and the cart stays at 2 of 101 until the user
     * confirms.
     */
    @Test
    public void buyAgainWithGoodsOutOfStockAsksThenAddsTheRest() {
        openWithCards(2);
        server.state().goods(102).storage = 0;
        list("valid").getChildAt(0).findViewById(R.id.tv_buy_again).performClick();
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitUntil("stock dialog", () -> content.findViewById(R.id.confirm_btn) != null);
        assertEquals(2, cartNum(101));
        ViewGroup goods = content.findViewById(R.id.goods_image_container);
        // The container holds two children; the second shows the out-of-stock goods' name.
        assertEquals(2, goods.getChildCount());
        assertEquals(server.state().goods(102).name, ((TextView) goods.getChildAt(1)).getText().toString());

        // Confirming adds only the goods in stock (101 goes 2 to 4, 102 stays 0), opens the cart
        // and closes the dialog.
        content.findViewById(R.id.confirm_btn).performClick();
        waitUntil("cart opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CartAndClassActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(4, cartNum(101));
        assertEquals(0, cartNum(102));
        waitUntil("dialog closed", () -> content.findViewById(R.id.confirm_btn) == null);
    }

    /**
     * With nothing in stock the screen only shows a toast: no dialog and no new activity.
     */
    @Test
    public void buyAgainWithNothingInStockOnlySaysSo() {
        openWithCards(2);
        server.state().goods(101).storage = 0;
        server.state().goods(102).storage = 0;
        list("valid").getChildAt(0).findViewById(R.id.tv_buy_again).performClick();
        waitUntil("toast", () -> "商品均已库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.findViewById(R.id.confirm_btn));
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    /**
     * Clicking the station card passes the card's keys as extras. Warehouse and batch are sent as
     * strings and dlyp_id as an int.
     */
    @Test
    public void aCardOpensTheDetailOfItsDay() {
        openWithCards(2);
        ShopState.Order o = server.state().order(3);
        list("valid").getChildAt(1).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TodayOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("d1", detail.getStringExtra("address_id"));
        assertEquals("" + o.warehouse_id, detail.getStringExtra("warehouse_id"));
        assertEquals(o.delivery_date, detail.getStringExtra("delivery_date"));
        assertEquals("" + o.delivery_batch, detail.getStringExtra("delivery_batch"));
        assertEquals(1, detail.getIntExtra("dlyp_id", 0));
    }

    /**
     * All three orders are cancelled before the screen opens, so the valid tab comes up empty. Its
     * buy button opens MainActivity on tab 2 and finishes this screen.
     */
    @Test
    public void theEmptyListsButtonOpensTheShopOnTab2() {
        for (int id : new int[]{1, 2, 3}) server.state().order(id).state = ShopState.CANCELLED;
        open();
        View none = tab("valid").findViewById(R.id.ll_none);
        waitUntil("empty list", () -> none.getVisibility() == View.VISIBLE);
        none.findViewById(R.id.tv_empty_buy).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertNotNull(main);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("tab", 0));
        assertTrue(activity.isFinishing());
    }
}
