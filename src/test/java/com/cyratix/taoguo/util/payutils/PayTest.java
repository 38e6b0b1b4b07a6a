/*
 * Tests the payment utilities against the shop server, hosted on a RefundActivity. Goods and
 * coupon payments report through EventBus events. The subscribers registered in setUp collect
 * them, and tearDown unregisters them. WeChat answers go through MMessageActV2 to the app's entry
 * activities and end in the PayUtil callback that waitingPayUtil sets, recorded in synced. Neither
 * WeChat nor Alipay is installed here, so third-party codes end in FAIL. Payments.markPaid
 * switches the server to paid, showing that the success results come from the server's state.
 */
package com.cyratix.taoguo.util.payutils;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.activity.ConfirmOrderActivity;
import com.cyratix.taoguo.activity.LoginActivity;
import com.cyratix.taoguo.activity.RefundActivity;
import com.cyratix.taoguo.bean.PayMethodBean;
import com.cyratix.taoguo.event.PayCouponResultEvent;
import com.cyratix.taoguo.event.PayResultEvent;
import com.cyratix.taoguo.server.Payments;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.SyncPayResultUtil;
import com.cyratix.taoguo.view.popwindow.PayMethodChoosePopup;
import com.cyratix.taoguo.view.popwindow.PayPwdPopup;
import com.cyratix.taoguo.view.xpopup.XPopup;
import com.cyratix.taoguo.wxapi.WXEntryActivity;
import com.cyratix.taoguo.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The pay_sn of the unpaid fixture order that most tests pay.
     */
    private static final String SN = "900000000001";
    private ShopServer server;
    private Activity a;
    private final List<PayResultEvent> results = new ArrayList<>();
    private final List<PayCouponResultEvent> couponResults = new ArrayList<>();
    /**
     * Holds "paid", "failed <code>", "cancelled" or the server's message, in arrival order.
     */
    private final List<String> synced = new ArrayList<>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login();
        a = Robolectric.buildActivity(RefundActivity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onPay(PayResultEvent e) {
        results.add(e);
    }

    @Subscribe
    public void onCouponPay(PayCouponResultEvent e) {
        couponResults.add(e);
    }

    private ShopState.Order order() {
        return server.state().orders(SN).get(0);
    }

    /**
     * results is cleared first, so the wait sees only this call's event, which must carry SN.
     */
    private int payAndWaitForResult(String code) {
        results.clear();
        PayGoodsWindowUtil.pay(a, code, SN);
        waitUntil(code + " result", () -> !results.isEmpty());
        assertEquals(SN, results.get(0).pay_sn);
        return results.get(0).result;
    }

    /** An answer as WeChat sends it to the app's entry activity. */
    private void answerFromWeChat(Class<? extends Activity> entry, BaseResp resp) {
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = a.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = b;
        assertTrue(MMessageActV2.send(a, args));
        Activity got = Robolectric.buildActivity(entry, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(got.isFinishing());
    }

    /**
     * Tests drop the returned util and rely only on the callback it sets.
     */
    private PayUtil waitingPayUtil() {
        PayUtil util = new PayUtil(a);
        PayUtil.WxPayCallBack cb = new PayUtil.WxPayCallBack() {
            @Override
            public void onSuccess() {
                synced.add("paid");
            }

            @Override
            public void onFailed(int errorCode) {
                synced.add("failed " + errorCode);
            }

            @Override
            public void onCancel() {
                synced.add("cancelled");
            }
        };
        util.setWxPayCallBack(cb);
        return util;
    }

    /**
     * Order "1" gets eight methods, wxpay first. Choosing row 1 in the popup pays with alipay: the
     * server records that code, the result is FAIL and the order stays unpaid.
     */
    @Test
    public void payMethodsLoadForAnOrderAndTheChosenCodeGoesToPay() {
        List<List<PayMethodBean>> got = new ArrayList<>();
        PayGoodsWindowUtil.loadPayMethod(a, "1", got::add);
        waitUntil("pay methods", () -> !got.isEmpty());
        List<PayMethodBean> list = got.get(0);
        assertEquals(8, list.size());
        assertEquals("wxpay", list.get(0).pay_code);
        assertEquals("支付宝", list.get(1).name);

        PayMethodChoosePopup popup = new PayMethodChoosePopup(a, list);
        popup.setListener(code -> PayGoodsWindowUtil.pay(a, code, SN));
        XPopup.get(a).asCustom(popup).show();
        waitUntil("popup rows", () -> ((RecyclerView) popup.findViewById(R.id.rv_pay_method)).getChildCount() == 8);
        ((RecyclerView) popup.findViewById(R.id.rv_pay_method)).getChildAt(1).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();
        waitUntil("alipay result", () -> !results.isEmpty());
        assertEquals("alipay", order().payment_code);
        assertEquals(PayResultEvent.FAIL, results.get(0).result);
        assertEquals(ShopState.UNPAID, order().state);
    }

    @Test
    public void thirdPartyCodesHandTheirParametersOnAndEndUnpaid() {
        assertEquals(PayResultEvent.FAIL, payAndWaitForResult("wxpay"));
        assertEquals("您还没有安装微信，请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        // The pay_sn is saved even though WeChat is missing, so a later answer can be checked
        // against it.
        assertEquals(SN, CartUtil.getPay_sn(a));
        for (String code : new String[]{"un_wxpay", "yee_wxpay", "icbc_wxpay"}) {
            // Toasts are reset so each check sees only this code's toast.
            ShadowToast.reset();
            assertEquals(PayResultEvent.FAIL, payAndWaitForResult(code));
            assertEquals("您还没有安装微信，请先下载微信客户端", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(PayResultEvent.FAIL, payAndWaitForResult("alipay"));
        assertEquals(PayResultEvent.FAIL, payAndWaitForResult("icbc_ali"));
        assertEquals(PayResultEvent.FAIL, payAndWaitForResult("un_alipay"));
        assertEquals("您还没有安装支付宝，请先下载支付宝客户端", ShadowToast.getTextOfLatestToast());

        // Once the Alipay package is installed, un_alipay still fails but shows no toast.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(a.getPackageManager()).installPackage(alipay);
        ShadowToast.reset();
        assertEquals(PayResultEvent.FAIL, payAndWaitForResult("un_alipay"));
        assertEquals(0, ShadowToast.shownToastCount());

        results.clear();
        // yee_alipay opens a VIEW intent whose data ends with the encoded SN. It posts no result,
        // and the order stays unpaid.
        PayGoodsWindowUtil.pay(a, "yee_alipay", SN);
        waitUntil("Alipay app", () -> shadowOf(a).peekNextStartedActivity() != null);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("qrcode=https%3A%2F%2Fqr.pay.example%2F" + SN));
        assertTrue(results.isEmpty());
        assertEquals(ShopState.UNPAID, order().state);
    }

    @Test
    public void weChatPayAnswerIsCheckedAgainstTheOrdersRealState() {
        // The saved pay_sn is what the entry activity checks. A default PayResp has errCode 0, yet
        // the order is unpaid, so the server's answer wins and it reports failure.
        CartUtil.savePay_sn(a, SN);
        waitingPayUtil();
        answerFromWeChat(WXPayEntryActivity.class, new PayResp());
        waitUntil("order query", () -> !synced.isEmpty());
        assertEquals("failed " + PayUtil.TYPE_WX_FAILED_PAY_FAILED, synced.get(0));

        assertTrue(Payments.markPaid(server, SN));
        synced.clear();
        waitingPayUtil();
        answerFromWeChat(WXPayEntryActivity.class, new PayResp());
        waitUntil("order query", () -> !synced.isEmpty());
        assertEquals("paid", synced.get(0));

        // A user cancel is recorded by the time the entry activity is set up, with no wait.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        synced.clear();
        waitingPayUtil();
        answerFromWeChat(WXPayEntryActivity.class, cancelled);
        assertEquals(Collections.singletonList("cancelled"), synced);
    }

    /**
     * The order is paid first, so each mini-program code with "code" 1 must end "paid". "code" -1
     * reports a cancel at once.
     */
    @Test
    public void miniProgramAnswerReachesPayUtilByItsPayCode() throws Exception {
        CartUtil.savePay_sn(a, SN);
        assertTrue(Payments.markPaid(server, SN));
        for (String code : new String[]{"un_wxpay", "yee_wxpay", "icbc_wxpay"}) {
            synced.clear();
            waitingPayUtil();
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.extMsg = new JSONObject().put("pay_code", code).put("code", 1).toString();
            answerFromWeChat(WXEntryActivity.class, resp);
            waitUntil(code + " query", () -> !synced.isEmpty());
            assertEquals("paid", synced.get(0));
        }
        synced.clear();
        waitingPayUtil();
        WXLaunchMiniProgram.Resp cancelled = new WXLaunchMiniProgram.Resp();
        cancelled.extMsg = new JSONObject().put("pay_code", "yee_wxpay").put("code", -1).toString();
        answerFromWeChat(WXEntryActivity.class, cancelled);
        assertEquals(Collections.singletonList("cancelled"), synced);
    }

    @Test
    public void syncPathsReportTheServersAnswerForEachPayType() {
        SyncPayResultUtil.OnSyncPayResultListener l = new SyncPayResultUtil.OnSyncPayResultListener() {
            @Override
            public void onSuccess() {
                synced.add("paid");
            }

            @Override
            public void onFailed(int code, String msg) {
                synced.add(msg);
            }
        };
        // Round 0 runs with the order unpaid and expects the failure message for modes 0 to 7 and
        // for the Alipay result. The order is then paid, and round 1 expects "paid" from every
        // path.
        for (int round = 0; round < 2; round++) {
            String want = round == 0 ? "支付失败" : "paid";
            for (int mode = 0; mode <= 7; mode++) {
                synced.clear();
                SyncPayResultUtil.syncPayResult(a, Collections.singletonMap("pay_sn", SN), mode, l);
                waitUntil("sync " + mode, () -> !synced.isEmpty());
                assertEquals("mode " + mode, want, synced.get(0));
            }
            synced.clear();
            try {
                SyncPayResultUtil.syncAliPayResult(a, new JSONObject().put("resultStatus", "9000")
                        .put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + SN + "\"}}"), l);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            waitUntil("alipay sync", () -> !synced.isEmpty());
            assertEquals(want, synced.get(0));
            // Its return is ignored: in round 1 nothing is due any more.
            Payments.markPaid(server, SN);
        }
    }

    @Test
    public void noSessionOpensLogin() {
        // With the session cleared, each of the three pay calls starts LoginActivity. The loop
        // takes the three intents one by one.
        CartUtil.clearSession(a);
        PayGoodsWindowUtil.pay(a, "wxpay", SN);
        PayCouponWindowUtil.pay(a, "wxpay", SN);
        PayGoodsWindowUtil.paySaleAfterUnPay(a, "5001", "wxpay");
        for (int i = 0; i < 3; i++) {
            waitUntil("login", () -> shadowOf(a).peekNextStartedActivity() != null);
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponPayMethodsRefusedForNoSessionHideTheLoading() {
        CartUtil.clearSession(a);
        List<List<PayMethodBean>> got = new ArrayList<>();
        // The loading dialog shown before the load must be closed after the refusal, and no list
        // is delivered.
        UiUtil.showLoading(a);
        PayCouponWindowUtil.loadPayMethod(a, got::add);
        TestSupport.waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(got.isEmpty());
    }

    @Test
    public void freightCouponPurchasePaysThroughTheCouponUtilAndPostsItsEvent() {
        // A freight coupon purchase is added under its own pay_sn. Paying it posts only a coupon
        // event (FAIL with that pay_sn), no goods event, and the purchase stays unpaid.
        ShopState.CouponBuy buy = new ShopState.CouponBuy();
        buy.pay_sn = "970000000001";
        buy.num = 1;
        buy.amount = 990;
        buy.payment_code = "alipay";
        server.state().couponBuys.add(buy);
        List<List<PayMethodBean>> got = new ArrayList<>();
        PayCouponWindowUtil.loadPayMethod(a, got::add);
        waitUntil("pay methods", () -> !got.isEmpty());
        assertEquals(8, got.get(0).size());

        PayCouponWindowUtil.pay(a, "alipay", buy.pay_sn);
        waitUntil("coupon result", () -> !couponResults.isEmpty());
        assertEquals(PayResultEvent.FAIL, couponResults.get(0).result);
        assertEquals(buy.pay_sn, couponResults.get(0).pay_sn);
        assertTrue(results.isEmpty());
        assertFalse(buy.paid);
    }
}
