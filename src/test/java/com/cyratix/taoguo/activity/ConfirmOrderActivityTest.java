/*
 * Drives ConfirmOrderActivity end to end against the shop server. Each test resets the server and
 * signs in the seed member, then opens the screen from cart ids or a single goods id. Once
 * ll_wrapper turns visible, the test taps delivery tabs, pay rows, popups and child screens. It
 * then checks the repriced texts, or the orders the server recorded. A child screen is built from
 * the intent the activity started, and its result is fed back by hand through back(). made()
 * treats every order with an id above 8 as one placed by the test.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.server.Payments;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;
import com.cyratix.taoguo.util.wrap.CenterAlignImageSpan;
import com.cyratix.taoguo.view.popwindow.ChangeDeliveryPop;
import com.cyratix.taoguo.view.popwindow.EditTextPopup;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.popwindow.PayPwdPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderActivityTest {
    /**
     * Child indices inside payment_cotainer_ll, used by payRow. The container holds 9 rows, so the
     * valid indices run from 0 to 8.
     */
    private static final int WXPAY = 0, YEE_ALIPAY = 5, OFFLINE = 8;
    private ShopServer server;
    /**
     * Kept so that tests can pause, resume or recreate the same activity instance.
     */
    private ActivityController<ConfirmOrderActivity> controller;
    private ConfirmOrderActivity a;
    /**
     * The intent child() last consumed. back() needs it to deliver the result to the request it
     * answers.
     */
    private Intent request;

    @Before
    public void setUp() {
        // Each test starts from the reset seed state with a fresh session of the seed member.
        server = TestSupport.server();
        TestSupport.login();
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, where its first request is
        // sent. The wait idles the looper until ll_wrapper shows, which is the sign that this
        // answer was handled.
        controller = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup();
        a = controller.get();
        waitUntil("pre_buy", () -> a.findViewById(R.id.ll_wrapper).getVisibility() == View.VISIBLE);
    }

    private void openCart(String cartIds) {
        // cart_id is a comma-separated list of cart row ids, for example "1,2" for two cart rows.
        open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("fromCart", true).putExtra("cart_id", cartIds));
    }

    /**
     * Joins the text of every visible TextView under v in depth-first order, each followed by '|'.
     * Asserts can then match neighbouring labels, such as the four tab titles, as one substring.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // As in StartApp.printTexts, a hidden view hides its subtree. Unlike there, empty texts
        // are kept and add a lone '|'.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits until the loading dialog of the last request is gone. */
    private static void settle() {
        // A null latest dialog also passes, so this returns at once when no request showed a
        // loading dialog.
        waitUntil("loading", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** ButterKnife lets the next click through only once the main looper has run. */
    private void tap(int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private void tab(int i) {
        ((ViewGroup) a.findViewById(R.id.primaryTab)).getChildAt(i).performClick();
        // Switching the delivery mode reprices through a request, so the tab click waits for its
        // loading dialog to close.
        settle();
    }

    private void payRow(int i) {
        ((ViewGroup) a.findViewById(R.id.payment_cotainer_ll)).getChildAt(i).performClick();
    }

    /**
     * i indexes the buttons in the latest dialog's button row. In submit, for example, button 0 is
     * the 继续提交 answer.
     */
    private static void button(int i) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_buttons)).getChildAt(i).performClick();
    }

    private <T> T popup(Class<T> cls) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Popups are added to the content frame. Scanning from the last child finds the most
        // recently added popup of that class, and null means none is showing.
        for (int i = content.getChildCount() - 1; i >= 0; i--) if (cls.isInstance(content.getChildAt(i))) return cls.cast(content.getChildAt(i));
        return null;
    }

    /** Submits; the unused freight coupon prompt is answered with 继续提交. */
    private void submit() {
        tap(R.id.confirm_order_tv);
        Dialog d = ShadowDialog.getLatestDialog();
        // The freight-coupon prompt only appears when a coupon is usable but unused. Otherwise the
        // latest dialog, whatever it is, is left untouched.
        if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("运费券可用")) button(0);
    }

    private <T extends Activity> T child(Class<T> cls) {
        // getNextStartedActivity consumes the intent, so each started screen can be taken only
        // once. The class check fails the test if another screen was started.
        request = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), request.getComponent().getClassName());
        // The child is built with the exact intent the screen sent, so extras such as from=order
        // reach it.
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    private static void row(Activity s, int i) {
        RecyclerView rv = s.findViewById(R.id.rv_list);
        // Waits until the list has laid out at least i+1 rows; i=1, for example, needs two
        // children.
        waitUntil("list", () -> rv.getChildCount() > i);
        rv.getChildAt(i).performClick();
    }

    private void back(Activity s) {
        // The child must have finished itself after the pick. Its result code and data are then
        // delivered to ConfirmOrderActivity against the saved request, and settle waits out the
        // repricing that follows.
        assertTrue(s.isFinishing());
        shadowOf(a).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        settle();
    }

    private List<ShopState.Order> made() {
        List<ShopState.Order> r = new ArrayList<>();
        // Orders with an id of 8 or below are seed orders. Only the rest count as placed by this
        // test.
        for (ShopState.Order o : server.state().orders) if (o.order_id > 8) r.add(o);
        return r;
    }

    private void waitForOrders() {
        waitUntil("buy", () -> !made().isEmpty());
    }

    private boolean wentToOrders() {
        boolean[] went = {false};
        waitUntil("MyOrderActivity", () -> {
            // Each round advances the clock by one second so that delayed posts run. Every started
            // intent is drained, so an earlier start such as a child screen cannot hide
            // MyOrderActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                went[0] |= i.getComponent() != null && MyOrderActivity.class.getName().equals(i.getComponent().getClassName());
            }
            return went[0];
        });
        // Called only after MyOrderActivity was seen. The result says whether the confirm screen
        // also closed itself.
        return a.isFinishing();
    }

    @Test
    public void opensFromCartWithPreBuyGoodsAmountsAndModes() {
        openCart("1,2");
        String goods = texts(a.findViewById(R.id.rv_goods));
        assertTrue(goods.contains("红富士苹果") && goods.contains("西红柿") && goods.contains("泡沫果箱(¥2.00)"));
        assertEquals("¥85.20", text(R.id.total_tv));
        assertEquals("-¥5.00", text(R.id.redpacket_tv));
        assertTrue(text(R.id.tv_delivery_address).contains("花乡榆树庄18号"));
        assertTrue(texts(a.findViewById(R.id.primaryTab)).contains("快递|平台自提|小区自提|档口自提"));
        // Nine pay rows, matching the 0 to 8 range of the index constants.
        assertEquals(9, ((ViewGroup) a.findViewById(R.id.payment_cotainer_ll)).getChildCount());
    }

    @Test
    public void opensFromGoodsDetail() {
        open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goods_id", 102).putExtra("goods_num", 3));
        assertTrue(texts(a.findViewById(R.id.rv_goods)).contains("赣南脐橙|"));
        assertTrue(texts(a.findViewById(R.id.rv_goods)).contains("x 3"));
        assertEquals("¥104.40", text(R.id.total_tv));
    }

    @Test
    @Config(qualifiers = "ldpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void gradeAndPickUpLabelsDrawTheirTextOnTheirBackgroundsWhenTheyWrap() {
        server.state().goods(103).grade = "一级";
        open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goods_id", 103).putExtra("goods_num", 1));
        TextView name = a.findViewById(R.id.goods_name_tv);
        assertEquals(1, name.getLayout().getLineForOffset("一级".length()));
        List<RectF> backgrounds = new ArrayList<>(), texts = new ArrayList<>();
        // The anonymous Canvas records each rounded background and the box of each text run
        // instead of painting them.
        name.draw(new Canvas(Bitmap.createBitmap(name.getWidth(), name.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                backgrounds.add(new RectF(rect));
            }

            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
                // The box runs from baseline plus ascent (ascent is negative) down to the
                // baseline, and as wide as the measured run.
                texts.add(new RectF(x, y + paint.ascent(), x + paint.measureText(text, start, end), y));
            }
        });
        // Exactly two text runs are drawn. Each must lie inside the background recorded at the
        // same index.
        assertEquals(2, texts.size());
        for (int i = 0; i < 2; i++) assertTrue(texts.get(i) + " on " + backgrounds.get(i), backgrounds.get(i).contains(texts.get(i)));
    }

    @Test
    public void switchingDeliveryModeReprices() {
        openCart("1,2");
        // Tab 1 is platform pickup (the tabs read 快递, 平台自提, 小区自提, 档口自提 for 0 to 3). The pick info
        // shows, and the freight-coupon sale row hides.
        tab(1);
        assertTrue(shown(R.id.ll_pick_info));
        assertEquals("新发地自提点", text(R.id.tv_pick_point));
        assertEquals("(自提免运费)", text(R.id.tv_extra_info));
        assertFalse(shown(R.id.ll_ship_coupon_sell_module));
        tab(3);
        assertTrue(shown(R.id.ll_stall_info));
        assertEquals("新发地档口", text(R.id.tv_stall_name));
        assertEquals("档口自提订单不支持线上售后，请验货后再离开现场～", text(R.id.tv_type_tips));
        assertFalse(shown(R.id.rpt_ll));
        // With the stall tab the red packet row is hidden, and the total is 5.00 above the courier
        // total of 85.20.
        assertEquals("¥90.20", text(R.id.total_tv));
    }

    @Test
    public void modesSomeGoodsLackAskAndModesNoneSupportRefuse() {
        openCart("1,2,3");
        tab(3);
        // Goods in cart row 3 lack stall pickup, so a ChangeDeliveryPop asks first. Confirming it
        // drops that item from the list.
        popup(ChangeDeliveryPop.class).findViewById(R.id.tv_confirm).performClick();
        settle();
        assertTrue(shown(R.id.ll_stall_info));
        assertFalse(texts(a.findViewById(R.id.rv_goods)).contains("大闸蟹"));

        // Goods 103 only supports pickup. The screen opens on pick info, and choosing the courier
        // tab is refused with a toast.
        open(new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("goods_id", 103).putExtra("goods_num", 1));
        assertTrue(shown(R.id.ll_pick_info));
        tab(0);
        assertEquals("订单商品仅支持自提", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.ll_pick_info));
    }

    @Test
    public void changingAddressReprices() {
        openCart("1,2");
        tap(R.id.ll_delivery_info);
        OrderAddressActivity s = child(OrderAddressActivity.class);
        // The address list must be opened with from=order before the pick can return a result.
        assertEquals("order", request.getStringExtra("from"));
        row(s, 1);
        back(s);
        assertEquals("李明  13900000001", text(R.id.tv_name));
        assertTrue(text(R.id.tv_delivery_address).contains("望京街道9号"));
    }

    @Test
    public void addingFirstAddressReprices() {
        // Every address that has no community point is removed, which leaves the blank address row
        // in place of the delivery info.
        server.state().addresses.removeIf(x -> x.community_point_id == 0);
        openCart("1,2");
        assertTrue(shown(R.id.ll_delivery_blank));
        tap(R.id.ll_delivery_blank);
        AddAndEditAddressActivity s = child(AddAndEditAddressActivity.class);
        ((EditText) s.findViewById(R.id.et_true_name)).setText("张三");
        ((EditText) s.findViewById(R.id.et_mob_phone)).setText("13600000000");
        ((EditText) s.findViewById(R.id.et_area_info)).setText("北京市 大兴区 ");
        ((EditText) s.findViewById(R.id.et_address)).setText("黄村西大街1号");
        s.findViewById(R.id.tv_save).performClick();
        // Saving is a server request, and the screen finishes only after it answers.
        waitUntil("save", s::isFinishing);
        back(s);
        assertTrue(shown(R.id.ll_delivery_info));
        assertEquals("张三  13600000000", text(R.id.tv_name));
    }

    @Test
    public void changingPickupStationReprices() {
        openCart("1,2");
        tab(1);
        tap(R.id.ll_switch);
        SelectPickStationActivity s = child(SelectPickStationActivity.class);
        row(s, 1);
        back(s);
        assertEquals("岳各庄自提点", text(R.id.tv_pick_point));
        Spanned address = (Spanned) ((TextView) a.findViewById(R.id.tv_pick_address)).getText();
        String whole = "北京市丰台区岳各庄批发市场3号门";
        assertTrue(address.toString().startsWith(whole));
        // The image span must start right after the address text, at index whole.length().
        assertEquals(whole.length(), address.getSpanStart(address.getSpans(0, address.length(), CenterAlignImageSpan.class)[0]));
        tap(R.id.tv_pick_address);
        assertEquals(MapShowLocationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingCommunityPointReprices() {
        openCart("1,2");
        tab(2);
        assertEquals("花园社区站", text(R.id.tv_community_point));
        tap(R.id.ll_community_switch);
        CommunityPointsActivity s = child(CommunityPointsActivity.class);
        row(s, 1);
        back(s);
        // The point name is awaited rather than read after back(), because it updates on a later
        // answer.
        waitUntil("point", () -> "阳光小区站".equals(text(R.id.tv_community_point)));
        assertEquals("王小果", text(R.id.tv_receive_name));
    }

    @Test
    public void pickedTimeSlotRepricesAndIsOrdered() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2");
        RecyclerView times = a.findViewById(R.id.rv_time);
        // Row 3 of the time list yields slot 14:00-18:00 for the day after tomorrow, as the
        // asserts below read from the placed order.
        times.getChildAt(3).performClick();
        settle();
        payRow(WXPAY);
        submit();
        waitForOrders();
        assertEquals("14:00-18:00", made().get(0).slot);
        // Compared with the local date, so the check needs the client and the server to agree on
        // the current day.
        assertEquals(LocalDate.now().plusDays(2).toString(), made().get(0).delivery_date);
    }

    @Test
    public void choosingFreightCouponReprices() {
        openCart("1,2");
        tap(R.id.ll_ship_coupon);
        SelectShipCouponActivity s = child(SelectShipCouponActivity.class);
        row(s, 0);
        back(s);
        assertEquals("- ¥5.00", text(R.id.tv_ship_coupon_amounts));
    }

    @Test
    public void choosingRedPacketReprices() {
        openCart("1,2");
        tap(R.id.redpacket_tv);
        SelectPacketActivity s = child(SelectPacketActivity.class);
        row(s, 1);
        back(s);
        // 85.89 is 90.20 minus the coupon's 4.31. Unchecking the packet row afterwards brings back
        // the full 90.20.
        assertEquals("9.5折券（-¥4.31）", text(R.id.redpacket_tv));
        assertEquals("¥85.89", text(R.id.total_tv));
        tap(R.id.ll_redpacket_check);
        settle();
        assertEquals("¥90.20", text(R.id.total_tv));
    }

    @Test
    public void choosingFullReductionReprices() {
        openCart("1,2,3");
        assertEquals("-¥25.00", text(R.id.tv_discount_amount));
        tap(R.id.ll_discount);
        SelectPromotionActivity s = child(SelectPromotionActivity.class);
        row(s, 0);
        back(s);
        // Picking the first promotion lowers the discount from 25.00 to 10.00, and the total rises
        // to match.
        assertEquals("-¥10.00", text(R.id.tv_discount_amount));
        assertEquals("¥208.20", text(R.id.total_tv));
    }

    @Test
    public void groupRemarkIsSentWithBuy() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2");
        tap(R.id.tv_mark);
        EditTextPopup p = popup(EditTextPopup.class);
        ((EditText) p.findViewById(R.id.et_content)).setText("放门卫处");
        p.findViewById(R.id.tv_confirm).performClick();
        payRow(WXPAY);
        submit();
        waitForOrders();
        assertEquals("放门卫处", made().get(0).remark);
    }

    @Test
    public void missingAddressOrPayChoiceStopsSubmit() {
        server.state().addresses.removeIf(x -> x.community_point_id == 0);
        openCart("1,2");
        payRow(WXPAY);
        submit();
        // The address check stops submit before any order is sent.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        // The second half works from the reset addresses. Turning coins on with no pay row chosen
        // is refused, and submitting then asks for a pay method.
        server.reset();
        openCart("1,2");
        a.findViewById(R.id.balance_switch).performClick();
        assertEquals("请先选择一种支付方式", ShadowToast.getTextOfLatestToast());
        submit();
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        assertTrue(made().isEmpty());
    }

    @Test
    public void missingPickerStopsSubmit() {
        openCart("1,2");
        payRow(WXPAY);
        tab(1);
        ((EditText) a.findViewById(R.id.et_name)).setText("");
        submit();
        assertEquals("请填写提货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_name)).setText("王小果");
        ((EditText) a.findViewById(R.id.et_mobile)).setText(" ");
        // The mobile field holds only a space and still counts as missing, so a blank entry is
        // caught like an empty one.
        submit();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        tab(3);
        ((EditText) a.findViewById(R.id.et_mobile_stall)).setText("");
        // The stall tab has its own mobile field, which is checked the same way.
        submit();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(made().isEmpty());
    }

    @Test
    public void submitMakesOrderThenPaysAndGoesToOrders() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2");
        payRow(WXPAY);
        submit();
        waitForOrders();
        // Cart rows 1 and 2 give two orders. Both stay unpaid with wxpay until a payment result
        // arrives.
        assertEquals(2, made().size());
        for (ShopState.Order o : made()) {
            assertEquals("wxpay", o.payment_code);
            assertEquals(ShopState.UNPAID, o.state);
        }
        assertTrue(wentToOrders());
    }

    @Test
    public void coinsAskThePasswordAndPayOnTheServer() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2");
        payRow(WXPAY);
        a.findViewById(R.id.balance_switch).performClick();
        assertEquals("您选择了金币支付", ShadowToast.getTextOfLatestToast());
        submit();
        PayPwdPopup p = popup(PayPwdPopup.class);
        ((EditText) p.findViewById(R.id.et_pay_pwd)).setText("000000");
        // The wrong password is refused with a toast and no order is made. The second submit asks
        // again and 123456 is accepted.
        p.findViewById(R.id.tv_confirm).performClick();
        waitUntil("refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(made().isEmpty());
        submit();
        p = popup(PayPwdPopup.class);
        ((EditText) p.findViewById(R.id.et_pay_pwd)).setText("123456");
        p.findViewById(R.id.tv_confirm).performClick();
        waitForOrders();
        for (ShopState.Order o : made()) assertEquals(ShopState.PAID, o.state);
        // The predeposit is held in cents. Paying 85.20 with coins takes the 12850 balance down by
        // 8520.
        assertEquals(12850 - 8520, server.state().member.predeposit);
        assertTrue(wentToOrders());
    }

    @Test
    public void settingPayPasswordReprices() {
        server.state().member.paypwd = null;
        openCart("1,2");
        assertFalse(shown(R.id.balance_switch));
        tap(R.id.balance_tv);
        // Without a pay password the coin switch is hidden. Tapping the balance text shows a
        // dialog whose second button opens ChangePayPasswordActivity.
        button(1);
        ChangePayPasswordActivity s = child(ChangePayPasswordActivity.class);
        ((EditText) s.findViewById(R.id.et_paypwd)).setText("654321");
        s.findViewById(R.id.tv_save).performClick();
        waitUntil("set-paypwd", s::isFinishing);
        back(s);
        assertEquals("654321", server.state().member.paypwd);
        assertTrue(shown(R.id.balance_switch));
        // 128.50 is the seed predeposit of 12850 in cents, now usable because the password is set.
        assertEquals("(可抵¥128.50)", text(R.id.balance_tv));
    }

    @Test
    public void offlineConfirmsInAnOverlayThenAsksToPayTheRest() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2,3");
        payRow(OFFLINE);
        submit();
        View overlay = a.findViewById(R.id.ll_message);
        // The overlay lists the one item that cannot be paid on delivery. Confirming places three
        // orders, two of them COD, and opens the pay popup for the rest.
        assertTrue(texts(overlay).startsWith("以下商品不支持货到付款，需在线支付"));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.goods_image_container)).getChildCount());
        a.findViewById(R.id.confirm_btn).performClick();
        // Lets delayed posts from the overlay's confirm run before the waits start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForOrders();
        waitUntil("pay popup", () -> popup(PayMethodChoosePopup.class) != null);
        int cod = 0;
        for (ShopState.Order o : made()) if (o.cod) cod++;
        assertEquals(2, cod);
        assertEquals(3, made().size());
    }

    @Test
    public void unpaidDeliveryNoteOffersTheNotes() {
        openCart("1,2");
        payRow(WXPAY);
        submit();
        // Unlike the buying tests, no serial is marked paid beforehand. The buy answer is instead
        // a dialog about delivery notes, and its second button opens InvoiceActivity without
        // placing any order.
        waitUntil("9000", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("发货单"));
        button(1);
        assertEquals(InvoiceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(made().isEmpty());
    }

    @Test
    public void buyingAFreightCouponRepricesOnceItIsPaid() {
        openCart("1,2");
        tap(R.id.tv_buy);
        waitUntil("pay popup", () -> popup(PayMethodChoosePopup.class) != null);
        popup(PayMethodChoosePopup.class).findViewById(R.id.tv_confirm).performClick();
        waitUntil("coupon buy", () -> !server.state().couponBuys.isEmpty());
        settle();
        // All answers are handled before markPaid changes the server state. Pause and resume then
        // make the screen load the bought coupons again.
        waitForAnswers();
        assertTrue(Payments.markPaid(server, server.state().couponBuys.get(0).pay_sn));
        controller.pause().resume();
        settle();
        assertEquals("5张可用", text(R.id.tv_ship_coupon_amounts));
    }

    @Test
    public void survivesRecreationDuringPayment() {
        Payments.markPaid(server, "950000000001");
        openCart("1,2");
        payRow(YEE_ALIPAY);
        submit();
        waitForOrders();
        settle();
        waitForAnswers();
        assertTrue(Payments.markPaid(server, made().get(0).pay_sn));
        // recreate destroys and rebuilds the activity mid-payment. The new instance must still get
        // the paid result, finish, and open the order list.
        a = controller.recreate().get();
        waitUntil("pay result", () -> a.isFinishing());
        assertTrue(wentToOrders());
    }
}
