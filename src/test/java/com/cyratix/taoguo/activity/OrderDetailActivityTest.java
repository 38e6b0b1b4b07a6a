/*
 * Opens the order detail screen for seeded orders and checks what it shows, where its rows and
 * buttons lead, and how each order action changes the server. Each test logs in against a fresh
 * server, then opens the screen with the long order id as a string extra. In these tests the last
 * digits of that id match the server order number used in the assertions, so "900000000005" pairs
 * with order(5). Button presses go through OrdersTesting, which finds buttons by their label and
 * confirms dialogs by clicking button 1.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.login;
import static com.cyratix.taoguo.TestSupport.server;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static com.cyratix.taoguo.activity.OrdersTesting.button;
import static com.cyratix.taoguo.activity.OrdersTesting.dialogButton;
import static com.cyratix.taoguo.activity.OrdersTesting.setOnline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.qiyukf.unicorn.api.ServiceChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {
    private ShopServer server;

    @Before
    public void setUp() {
        server = server();
        login();
    }

    private static OrderDetailActivity open(String id) {
        // The id goes in as a String extra under "order_id", which is the same key the pre-sell
        // list uses when it opens this screen.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", id);
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        TextView state = a.findViewById(R.id.tv_pay_state);
        // Waiting for the status text alone is not enough: the shop list must also have finished
        // its layout, or getChildAt on it would return null.
        waitUntil("detail", () -> state.getText().length() > 0 && !a.findViewById(R.id.rv_shop_goods).isLayoutRequested());
        return a;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View buttons(OrderDetailActivity a) {
        return a.findViewById(R.id.ll_btns);
    }

    @Test
    public void showsTheOrdersAddressAmountsShopsAndGoods() {
        OrderDetailActivity a = open("900000000003");
        View root = a.getWindow().getDecorView();
        assertEquals("收货人：王小果", text(root, R.id.tv_receiver));
        assertEquals("新发地自提点 北京市丰台区新发地市场南门", text(root, R.id.atv_address));
        assertEquals("平台自提", text(root, R.id.tv_send_way));
        // The goods total carries a leading "+" while the order total does not, and both use two
        // decimals.
        assertEquals("+¥24.10", text(root, R.id.tv_goods_total));
        assertEquals("¥24.10", text(root, R.id.tv_total_amount));
        assertEquals("待发货", text(root, R.id.tv_pay_state));
        RecyclerView shops = a.findViewById(R.id.rv_shop_goods);
        assertEquals(1, shops.getAdapter().getItemCount());
        View card = shops.getChildAt(0);
        assertEquals("绿源蔬菜", text(card, R.id.store_name_tv));
        assertEquals("订单号：3000000003", text(card, R.id.tv_order_sn));
        RecyclerView goods = card.findViewById(R.id.rv_goods);
        assertEquals(2, goods.getChildCount());
        assertEquals(server.state().goods(104).name, text(goods.getChildAt(0), R.id.goods_name_tv));
        assertEquals("x2", text(goods.getChildAt(0), R.id.goods_num_tv));
        assertEquals(server.state().goods(103).name, text(goods.getChildAt(1), R.id.goods_name_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_bottom).getVisibility());
        // Order 3 is awaiting shipment, so the bottom bar is shown but offers neither the cancel
        // nor the pay button.
        assertNull(button(buttons(a), "取消订单"));
        assertNull(button(buttons(a), "去支付"));
    }

    @Test
    public void storeGoodsAndReviewOpenTheirScreens() {
        OrderDetailActivity a = open("900000000005");
        View card = ((RecyclerView) a.findViewById(R.id.rv_shop_goods)).getChildAt(0);
        card.findViewById(R.id.ll_store_info).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each later call
        // reads only the intent from the click just before it.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShopNewActivity.class.getName(), next.getComponent().getClassName());
        // The store id is passed as a String, built here from the server's numeric store_id.
        assertEquals("" + server.state().order(5).store_id, next.getStringExtra("store_id"));
        ((RecyclerView) card.findViewById(R.id.rv_goods)).getChildAt(0).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(106, next.getIntExtra("goods_id", 0));
        card.findViewById(R.id.tv_comment).performClick();
        next = shadowOf(a).getNextStartedActivity();
        assertEquals(GoodsEvaluationActivity.class.getName(), next.getComponent().getClassName());
        // The review screen gets the short server order number "5", not the long id this screen
        // was opened with.
        assertEquals("5", next.getStringExtra("order_id"));
    }

    @Test
    public void cancelAfterItsDialogCancelsTheOrder() {
        OrderDetailActivity a = open("900000000001");
        button(buttons(a), "取消订单").performClick();
        // Index 1 is the second button in the dialog's button row, which confirms the action.
        dialogButton(1);
        waitUntil("cancelled", () -> "已取消".equals(text(a.getWindow().getDecorView(), R.id.tv_pay_state)));
        assertEquals(ShopState.CANCELLED, server.state().order(1).state);
        // Once the order is cancelled, the whole bottom action bar is hidden, not just the cancel
        // button.
        assertEquals(View.GONE, a.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void fullRefundAfterItsDialogRefundsTheOrder() {
        OrderDetailActivity a = open("900000000002");
        button(buttons(a), "全额退款").performClick();
        dialogButton(1);
        waitUntil("refunded", () -> "已退款".equals(text(a.getWindow().getDecorView(), R.id.tv_pay_state)));
        // A full refund moves the order to the same CANCELLED state as a cancellation; the label
        // alone is what tells the two apart.
        assertEquals(ShopState.CANCELLED, server.state().order(2).state);
    }

    @Test
    public void payShowsTheMethodsAndSendsThePayment() {
        OrderDetailActivity a = open("900000000001");
        button(buttons(a), "去支付").performClick();
        View content = a.findViewById(android.R.id.content);
        // The payment choices are added inside the activity's content view rather than in a
        // separate dialog, so they are looked up there.
        waitUntil("pay methods", () -> content.findViewById(R.id.tv_confirm) != null);
        content.findViewById(R.id.tv_confirm).performClick();
        waitUntil("pay answered", () -> "900000000001".equals(CartUtil.getPay_sn(a)));
        // Sending the payment stores the pay_sn for the client, but the server order stays UNPAID,
        // so this test does not cover the payment completing.
        assertEquals(ShopState.UNPAID, server.state().order(1).state);
    }

    @Test
    public void phoneAndReturnOpenTheDialerAndServiceOpensTheChatWhereAStoreLinkClosesIt() {
        OrderDetailActivity a = open("900000000008");
        a.findViewById(R.id.ll_phone).performClick();
        dialogButton(1);
        // Confirming the phone dialog starts an activity whose data is the tel: URI of the contact
        // number.
        assertEquals("tel:10000000000", shadowOf(a).getNextStartedActivity().getDataString());
        button(buttons(a), "退款退货").performClick();
        dialogButton(1);
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        a.findViewById(R.id.ll_kefu).performClick();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ServiceChatActivity.class.getName(), chat.getComponent().getClassName());
        ServiceChatActivity service = Robolectric.buildActivity(ServiceChatActivity.class, chat).setup().get();
        // A link to a store page inside the chat is expected to finish the chat activity.
        service.clickLink(NetUtil.WEB_HOST + "store/1");
        assertTrue(service.isFinishing());
    }

    @Test
    public void offlineShowsTheNetworkErrorAndReloadWorks() {
        // With no active network info the screen shows its network error view at once instead of
        // loading.
        setOnline(false);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "900000000001");
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        View error = a.findViewById(R.id.rl_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        setOnline(true);
        error.findViewById(R.id.tv_reload).performClick();
        waitUntil("loaded", () -> error.getVisibility() == View.GONE);
        // After the reload the same order 1 shows the unpaid status, proving the data came from
        // the server on the second try.
        assertEquals("待付款", text(a.getWindow().getDecorView(), R.id.tv_pay_state));
    }
}
