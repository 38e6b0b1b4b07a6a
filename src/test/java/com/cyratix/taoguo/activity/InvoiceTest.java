/*
 * Robolectric tests of the delivery-note list (`InvoiceActivity`) and its detail screen
 * (`InvoiceDetailActivity`), run against `ShopServer`. The tests read `state().notes` and edit it
 * between loads. Each test logs in first. `loadedList` waits until the list shows two rows.
 * `detail` opens the detail screen for one `logistics_order_id` and waits until its goods
 * container has children. To test reloads, a test first calls `waitForAnswers`, then changes the
 * server state, then cycles the screen through pause and resume. The last test takes connectivity
 * away through the `ConnectivityManager` shadow and checks the error view and the reload button on
 * both screens.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.server.Payments;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
    private ShopServer server;

    @Before
    public void setUp() {
        // Kept so tests can read expected values from the server state and change it mid-test.
        server = TestSupport.server();
        TestSupport.login();
    }

    /**
     * Reads a `TextView`'s text under a given root. The overload below starts from the activity's
     * decor view, so it finds ids anywhere in the window.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private RecyclerView loadedList(InvoiceActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_invoice);
        // Counts laid-out children rather than adapter items, so the rows can be inspected as soon
        // as the wait ends. The default server state yields two notes.
        waitUntil("notes", () -> rv.getChildCount() == 2);
        return rv;
    }

    /**
     * Returns the controller rather than the activity so callers can pause and resume it to force
     * a reload.
     */
    private ActivityController<InvoiceDetailActivity> detail(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InvoiceDetailActivity.class).putExtra("logistics_order_id", id);
        ActivityController<InvoiceDetailActivity> c = Robolectric.buildActivity(InvoiceDetailActivity.class, i).setup();
        ViewGroup goods = c.get().findViewById(R.id.goods_container_ll);
        // At least one goods row is the sign that the detail reply has been shown.
        waitUntil("note detail", () -> goods.getChildCount() > 0);
        return c;
    }

    @Test
    public void listShowsEachNoteAndThePayBarOfTheOneWithAnAmountDue() {
        RecyclerView rv = loadedList(Robolectric.buildActivity(InvoiceActivity.class).setup().get());
        // Row 0 is the note with an amount still due, so its pay bar is visible. Row 1 is the
        // settled note and hides the bar.
        View due = rv.getChildAt(0), done = rv.getChildAt(1);
        assertEquals(server.state().notes.get(0).delivery_date, text(due, R.id.invoice_date_tv));
        assertEquals("小果鲜生", text(due, R.id.shopname_tv));
        assertEquals("共2种商品,", text(due, R.id.goods_num_tv));
        assertEquals("¥86.20", text(due, R.id.order_amount_tv));
        assertEquals("(含运费¥12.00)", text(due, R.id.order_shipping_tv));
        assertEquals("待收货", text(due, R.id.receive_state_tv));
        assertEquals(View.VISIBLE, due.findViewById(R.id.ll_wait_pay).getVisibility());
        // The due amount, ¥7.00, is the same one the pay test later settles through
        // `Payments.markPaid`.
        assertEquals("待支付：¥7.00", text(due, R.id.tv_wait_pay));
        assertEquals("共5种商品,", text(done, R.id.goods_num_tv));
        assertEquals("已收货", text(done, R.id.receive_state_tv));
        assertEquals(View.GONE, done.findViewById(R.id.ll_wait_pay).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndAResumeReloadsThatDeep() {
        // The second default note is used as a template. Copying its date, goods, payment and
        // shipping makes the new notes render like an ordinary row.
        ShopState.Note like = server.state().notes.get(1);
        for (int i = 0; i < 12; i++) {
            ShopState.Note n = new ShopState.Note();
            // Ids 6000 to 6011, with `pay_sn` suffixes 10 to 21, keep every added note distinct.
            n.logistics_order_id = "" + (6000 + i);
            n.pay_sn = "9600000000" + (10 + i);
            n.shopname = "分店" + i;
            n.delivery_date = like.delivery_date;
            n.goods = like.goods;
            n.online = like.online;
            n.shipping = like.shipping;
            server.state().notes.add(n);
        }
        // 2 default notes + 12 added = 14. Removing index 13 leaves 13, so the list loads 10 rows,
        // then 3 on the second page. The held-back note is added again before the resume.
        ShopState.Note later = server.state().notes.remove(13);
        ActivityController<InvoiceActivity> c = Robolectric.buildActivity(InvoiceActivity.class).setup();
        RecyclerView rv = c.get().findViewById(R.id.rv_invoice);
        waitUntil("first page", () -> rv.getAdapter().getItemCount() == 10);
        // Showing the tenth row, the last one loaded, starts the load of the next page.
        rv.scrollToPosition(9);
        waitUntil("second page", () -> rv.getAdapter().getItemCount() == 13);
        // Lets the second-page reply finish before the server gains a note, so that reply still
        // counts 13 rows.
        waitForAnswers();
        server.state().notes.add(later);
        c.pause().resume();
        // 14 rows means the resume reloaded both pages it had reached, not just the first page of
        // 10.
        waitUntil("both pages again", () -> rv.getAdapter().getItemCount() == 14);
    }

    @Test
    public void rowOpensTheNoteDetail() {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        loadedList(a).getChildAt(1).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InvoiceDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 1 carries note id 5002 in the intent extra the detail screen reads.
        assertEquals("5002", next.getStringExtra("logistics_order_id"));
    }

    @Test
    public void detailShowsLabelsAmountsAndThreeGoodsThenExpandsAndCollapses() {
        InvoiceDetailActivity a = detail("5002").get();
        assertEquals("发货单详情", text(a, R.id.tv_title));
        assertEquals("门店名称：小果鲜生", text(a, R.id.store_name_tv));
        assertEquals("¥303.30", text(a, R.id.order_amount_tv));
        // Each amount's label is the first child of the amount view's parent row.
        assertEquals("订单总金额", ((TextView) ((ViewGroup) a.findViewById(R.id.order_amount_tv).getParent()).getChildAt(0)).getText().toString());
        assertEquals("¥128.00(缺货退款)", text(a, R.id.sale_before_sub_tv));
        assertEquals("订货前退款", ((TextView) ((ViewGroup) a.findViewById(R.id.sale_before_sub_tv).getParent()).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.ll_wait_pay).getVisibility());
        ViewGroup goods = a.findViewById(R.id.goods_container_ll);
        // Five goods rows are built; only the first three show (index 3 is hidden). The expand
        // label counts the other two.
        assertEquals(5, goods.getChildCount());
        // The second goods row's quantity text carries a shortage suffix. The refund test below
        // shows that this row has a refund button.
        assertEquals("x1(缺1件)", text(goods.getChildAt(1), R.id.goods_num_tv));
        assertEquals(View.GONE, goods.getChildAt(3).getVisibility());
        assertEquals("展示其余2种商品", text(a, R.id.expand_tv));
        a.findViewById(R.id.expand_ll).performClick();
        assertEquals(View.VISIBLE, goods.getChildAt(4).getVisibility());
        assertEquals("收起商品", text(a, R.id.expand_tv));
        // Collapsing hides rows from index 3 onward again and keeps the first three. The collapsed
        // label now differs from the one shown before the first expand.
        a.findViewById(R.id.expand_ll).performClick();
        assertEquals(View.GONE, goods.getChildAt(4).getVisibility());
        assertEquals(View.VISIBLE, goods.getChildAt(2).getVisibility());
        assertEquals("展示剩余2种商品", text(a, R.id.expand_tv));
    }

    @Test
    public void aReloadAfterExpandingCollapsesAndTheNextTapExpandsAgain() {
        ActivityController<InvoiceDetailActivity> c = detail("5002");
        InvoiceDetailActivity a = c.get();
        ViewGroup goods = a.findViewById(R.id.goods_container_ll);
        a.findViewById(R.id.expand_ll).performClick();
        // Remembered so the wait below can tell that the container was rebuilt rather than left as
        // it was.
        View before = goods.getChildAt(0);
        c.pause().resume();
        // A new first child with five rows means the reload rebuilt the goods. Its expand state
        // restarts collapsed, so a single tap expands again.
        waitUntil("reload", () -> goods.getChildCount() == 5 && goods.getChildAt(0) != before);
        assertEquals(View.GONE, goods.getChildAt(4).getVisibility());
        a.findViewById(R.id.expand_ll).performClick();
        assertEquals(View.VISIBLE, goods.getChildAt(4).getVisibility());
        assertEquals("收起商品", text(a, R.id.expand_tv));
    }

    @Test
    public void refundButtonsOpenRefund() {
        InvoiceDetailActivity a = detail("5002").get();
        // The shipping refund opens `RefundActivity` with tab extra 1. A goods-row refund opens it
        // with type extra 0.
        a.findViewById(R.id.refund_shipping_btn).performClick();
        Intent shipping = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), shipping.getComponent().getClassName());
        assertEquals(1, shipping.getIntExtra("tab", -1));
        ViewGroup goods = a.findViewById(R.id.goods_container_ll);
        // The first goods row hides its refund button; the second row, with the shortage, shows
        // one.
        assertEquals(View.GONE, goods.getChildAt(0).findViewById(R.id.refund_btn).getVisibility());
        goods.getChildAt(1).findViewById(R.id.refund_btn).performClick();
        Intent item = shadowOf(a).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(0, item.getIntExtra("type", -1));
    }

    @Test
    public void payPaysTheAmountDueThroughLogisticsPayAndAReloadShowsItPaid() {
        ActivityController<InvoiceDetailActivity> c = detail("5001");
        InvoiceDetailActivity a = c.get();
        assertEquals("待支付：¥7.00", text(a, R.id.tv_wait_pay));
        a.findViewById(R.id.tv_pay).performClick();
        // The pay-method list exists only after the tap, so the wait checks for null before it
        // counts the eight methods.
        waitUntil("pay methods", () -> a.findViewById(R.id.rv_pay_method) != null
                && ((RecyclerView) a.findViewById(R.id.rv_pay_method)).getChildCount() == 8);
        a.findViewById(R.id.tv_confirm).performClick();
        // Here confirming ends in a toast asking for the payment app to be installed. The note
        // must stay unpaid (`paid` 0).
        waitUntil("WeChat hand-off", () -> "您还没有安装微信，请先下载微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.state().notes.get(0).paid);

        waitForAnswers();
        // Settles the note on the server side by its `pay_sn`, outside the app, then reloads the
        // screen through resume.
        assertTrue(Payments.markPaid(server, "950000000001"));
        c.pause().resume();
        waitUntil("paid note", () -> a.findViewById(R.id.ll_wait_pay).getVisibility() == View.GONE);
        // Once paid, the pay bar hides and the paid field shows the former due amount of ¥7.00.
        assertEquals("¥7.00", text(a, R.id.live_shifu_tv));
    }

    @Test
    public void noConnectionShowsTheNetworkErrorViewAndReloadLoads() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow lets the test replace the active network that the app sees.
        ShadowConnectivityManager cm = shadowOf(manager);
        // Kept so connectivity can be restored after the offline part.
        NetworkInfo online = manager.getActiveNetworkInfo();
        assertNotNull(online);
        // With no active network, both screens built next start offline.
        cm.setActiveNetworkInfo(null);
        InvoiceActivity list = Robolectric.buildActivity(InvoiceActivity.class).setup().get();
        // The detail intent is built from the list activity as its context.
        Intent i = new Intent(list, InvoiceDetailActivity.class).putExtra("logistics_order_id", "5001");
        InvoiceDetailActivity a = Robolectric.buildActivity(InvoiceDetailActivity.class, i).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.net_error_cl).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.net_error_cl).getVisibility());
        // The latest toast is the app's `net_disconnect` string.
        assertEquals(a.getString(R.string.net_disconnect), ShadowToast.getTextOfLatestToast());

        cm.setActiveNetworkInfo(online);
        // Connectivity is restored before either reload tap, so both retries can reach the server.
        list.findViewById(R.id.tv_reload).performClick();
        a.findViewById(R.id.tv_reload).performClick();
        loadedList(list);
        waitUntil("note detail", () -> a.findViewById(R.id.net_error_cl).getVisibility() == View.GONE);
        assertEquals(View.GONE, list.findViewById(R.id.net_error_cl).getVisibility());
        // The buyer's phone appears only once the detail has actually loaded.
        assertEquals("13800000000", text(a, R.id.buyer_phone_tv));
    }
}
