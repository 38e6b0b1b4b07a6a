/*
 * Robolectric tests of `MainActivity` opened on its member tab: a header, a grid of six entries,
 * shortcut rows, popups, sign-in, the cashback card and the service chat. Tests begin logged out.
 * `loggedIn` logs in, re-reads the state, starts the activity and waits until the points text
 * equals the member's points. Clicks are checked through `next`, which waits for a started intent
 * and consumes it, so successive clicks are read in order. `start` replaces `controller` and
 * `activity`, so a test that edits `st` and calls `start` again reads the new screen. Such edits
 * follow `waitForAnswers`.
 */
package com.cyratix.taoguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.fragment.MineFragment;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.ShareUtil;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.google.gson.JsonParser;
import com.qiyukf.unicorn.api.ServiceChatActivity;
import com.qiyukf.unicorn.api.Unicorn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ShopServer server;
    /**
     * The server state the tests read expectations from and edit. `loggedIn` re-reads it after
     * login.
     */
    private ShopState st;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = TestSupport.server();
        st = server.state();
    }

    /**
     * Each call builds a new activity and replaces both fields, so every helper below acts on the
     * newest screen.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Generic so callers assign to any `View` subtype without a cast. A wrong type fails with
     * `ClassCastException` where the result is assigned.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private Intent click(int id) {
        view(id).performClick();
        return next();
    }

    /**
     * Peeking lets the wait run without removing anything. `getNextStartedActivity` then removes
     * the intent, so the next call sees the following one.
     */
    private Intent next() {
        TestSupport.waitUntil("a screen opens", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The position must have a bound holder on screen; otherwise
     * `findViewHolderForAdapterPosition` returns null.
     */
    private void clickGrid(int position) {
        RecyclerView rv = view(R.id.rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Depth-first search of the view tree for a `TextView` whose text matches exactly. It returns
     * the first match in child order, or null.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * The resource id the drawable came from tells the unsigned and signed icons apart.
     */
    private int signIcon() {
        return shadowOf(((ImageView) view(R.id.iv_sign)).getDrawable()).getCreatedFromResId();
    }

    private void loggedIn() {
        TestSupport.login();
        st = server.state();
        start();
        // The points text matching the member's points shows that member data has been bound.
        TestSupport.waitUntil("member data", () -> ((TextView) view(R.id.tv_point)).getText().toString().equals("" + st.member.points));
    }

    @Test
    public void appStartsOnMainActivityShowingTheMineTab() {
        start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MineFragment);
        assertTrue(view(R.id.rv).isShown());
        // The member grid has six entries. Entries 0 to 4 are gated behind login and entry 5 is
        // settings.
        assertEquals(6, ((RecyclerView) view(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void startRefreshesTheClockOffsetAndShowsThePopups() {
        // Seeds a large clock offset. The wait then needs it to fall below 100 in magnitude, which
        // shows that start recomputed it.
        NetUtil.TIME_STAMP = 100000;
        start();
        TestSupport.waitUntil("popups", () -> ShadowDialog.getShownDialogs().size() >= 2 && Math.abs(NetUtil.TIME_STAMP) < 100);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The last dialog shown is the red-bag popup and the one before it is the VIP popup.
        Dialog redBag = dialogs.get(dialogs.size() - 1), vip = dialogs.get(dialogs.size() - 2);
        assertEquals("新人红包 ¥5", ((TextView) redBag.findViewById(R.id.tv_dialog_msg)).getText().toString());
        assertEquals("会员月度返现", ((TextView) vip.findViewById(R.id.tv_dialog_msg)).getText().toString());
        ((ViewGroup) vip.findViewById(R.id.ll_dialog_buttons)).getChildAt(1).performClick();
        Intent web = next();
        assertEquals(WebActivity.class.getName(), target(web));
        // The VIP dialog's second button opens the cashback web page.
        assertTrue(web.getStringExtra("url").endsWith("h5/cashback.html"));
    }

    @Test
    public void versionReplyWithoutAnUpdateStillSavesNoUpdateNeeded() {
        // With no version in the server state, the reply still stores need_update as "0".
        st.version = null;
        start();
        TestSupport.waitForAnswers();
        assertEquals("0", ShareUtil.get(activity, "need_update"));
    }

    @Test
    public void loggedOutShowsTheLoginHeaderAndGatesEntries() {
        start();
        assertTrue(view(R.id.rl_top_unlog).isShown());
        assertEquals(View.GONE, view(R.id.rl_top_login).getVisibility());
        assertEquals("--", ((TextView) view(R.id.tv_gold)).getText().toString());
        // While logged out, every header entry, the sign row and the login button lead to
        // `LoginActivity`.
        for (int id : new int[]{R.id.ll_gold, R.id.ll_red_bag, R.id.ll_point, R.id.ll_today_order, R.id.ll_dispatch, R.id.ll_refund, R.id.rl_sign, R.id.tv_login}) {
            assertEquals(LoginActivity.class.getName(), target(click(id)));
        }
        for (int pos : new int[]{0, 1, 2, 3, 4}) {
            clickGrid(pos);
            assertEquals(LoginActivity.class.getName(), target(next()));
        }
        // Settings is the only grid entry reachable without login.
        clickGrid(5);
        assertEquals(UserSettingActivity.class.getName(), target(next()));
        assertEquals(RegisterActivity.class.getName(), target(click(R.id.tv_register)));
    }

    @Test
    public void afterSignInTheHeaderAndTotalsComeFromMemberCenterInfo() {
        loggedIn();
        assertTrue(view(R.id.rl_top_login).isShown());
        assertEquals(View.GONE, view(R.id.rl_top_unlog).getVisibility());
        // Gold is shown with two decimals, taken from the member center reply.
        assertEquals("128.50", ((TextView) view(R.id.tv_gold)).getText().toString());
        assertEquals("欢迎," + st.member.nickname, ((TextView) view(R.id.tv_name)).getText().toString());
        assertEquals("淘果VIP", ((TextView) view(R.id.tv_vip_flag)).getText().toString());
        assertTrue(((TextView) view(R.id.tv_red_bag)).getText().toString().matches("\\d+"));
        // The member info also stores VIP level 1 through `CartUtil`.
        assertEquals(1, CartUtil.getVip_level(activity));
    }

    @Test
    public void signInTodaySwitchesTheIconAndIsRememberedForTheDay() {
        loggedIn();
        assertEquals(R.mipmap.home_qiandao, signIcon());
        view(R.id.rl_sign).performClick();
        TestSupport.waitUntil("signed", () -> signIcon() == R.mipmap.home_yiqian);
        // The date is in `yyyy-MM-dd` form. The preference key ends with the session id, so the
        // record belongs to one account for one day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, ShareUtil.get(activity, "sign_day_" + CartUtil.getSessionId(activity)));
        assertTrue(st.signIns.contains(today));
        Dialog sign = ShadowDialog.getLatestDialog();
        assertEquals("签到成功", ((TextView) sign.findViewById(R.id.tv_dialog_title)).getText().toString());
        // The dialog text joins today's date, the points earned and a streak of one day.
        assertEquals(today + " 签到成功\n获得5积分\n已连续签到1天", ((TextView) sign.findViewById(R.id.tv_dialog_msg)).getText().toString());

        // A fresh activity shows the signed icon at once. A second tap is refused with a toast
        // while the sign row stays enabled.
        start();
        assertEquals(R.mipmap.home_yiqian, signIcon());
        view(R.id.rl_sign).performClick();
        TestSupport.waitUntil("refused", () -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view(R.id.rl_sign).isEnabled());
    }

    @Test
    public void vipCashbackCardFollowsShowType() {
        loggedIn();
        TestSupport.waitUntil("card", () -> view(R.id.frame_vip_act).isShown());
        assertTrue(view(R.id.ll_acting).isShown());
        assertEquals(View.GONE, view(R.id.ll_acted).getVisibility());
        String spent = ((TextView) view(R.id.tv_act_amount)).getText().toString();
        String prompt = ((TextView) view(R.id.tv_prompt)).getText().toString();
        assertTrue(spent, spent.matches("¥\\d+\\.\\d\\d"));
        assertTrue(prompt, prompt.matches("还差 ¥\\d+\\.\\d\\d 获取更多返利"));
        // `substring(4, length - 7)` strips the four-character prefix and the seven-character
        // suffix of the prompt, leaving the remaining amount. Spent plus remaining must equal 500:
        // for example ¥120.00 spent leaves ¥380.00.
        assertEquals(500.0, Double.parseDouble(spent.substring(1)) + Double.parseDouble(prompt.substring(4, prompt.length() - 7)), 0.001);
        int progress = ((ProgressBar) view(R.id.act_progress)).getProgress();
        // The progress bar stays below 100 while the target is not yet reached.
        assertTrue(progress >= 0 && progress < 100);
        Intent web = click(R.id.frame_vip_act);
        assertEquals(WebActivity.class.getName(), target(web));
        assertTrue(web.getStringExtra("url").endsWith("h5/cashback.html"));

        TestSupport.waitForAnswers();
        // With the cashback limit lowered to 1, the next start is expected to show the reached
        // card instead of the progress card.
        st.cashback.addProperty("limit", 1);
        start();
        TestSupport.waitUntil("credited", () -> view(R.id.ll_acted).isShown());
        assertEquals(View.GONE, view(R.id.ll_acting).getVisibility());
        assertTrue(((TextView) view(R.id.tv_reach)).getText().toString().matches("本期已累计金额¥\\d+\\.\\d\\d\n买越多，返越多，上不封顶"));

        TestSupport.waitForAnswers();
        // A non-VIP member gets the ordinary-user flag and no cashback card.
        st.member.is_vip = 0;
        start();
        TestSupport.waitUntil("ordinary member", () -> ((TextView) view(R.id.tv_vip_flag)).getText().toString().startsWith("普通用户L"));
        assertEquals(View.GONE, view(R.id.frame_vip_act).getVisibility());
    }

    @Test
    public void myInfoOpensAddExtraInfoWithTheServersData() {
        loggedIn();
        clickGrid(3);
        Intent intent = next();
        assertEquals(AddExtraInfoActivity.class.getName(), target(intent));
        // The extra is compared as parsed JSON against `st.more_info`, so key order and spacing
        // don't matter.
        assertEquals(st.more_info, JsonParser.parseString(intent.getStringExtra("data")));
    }

    /** On this phone the loaded grid starts above the bottom edge and ends below it. */
    @Test
    @Config(qualifiers = "w360dp-h680dp")
    public void eachGridEntryAndShortcutOpensItsScreen() {
        // The screen qualifier sets a 360×680dp screen, on which the grid ends below the bottom
        // edge.
        loggedIn();
        TestSupport.waitForAnswers();
        ImageView ad = (ImageView) view(R.id.iv_ad);
        TestSupport.waitUntil("the ad picture", () -> ad.getDrawable() != null && ad.getHeight() > 0);
        // The ad's height is a third of its width (integer division).
        assertEquals(ad.getWidth() / 3, ad.getHeight());
        // Index 3 is null because that entry's intent is checked separately in the test that
        // compares its JSON extra.
        Class<?>[] grid = {MyCollectActivity.class, MyTracksActivity.class, OrderAddressActivity.class, null, FruitBoxManageActivity.class, UserSettingActivity.class};
        for (int i = 0; i < grid.length; i++) {
            if (grid[i] == null) continue;
            clickGrid(i);
            assertEquals(grid[i].getName(), target(next()));
        }
        int[] ids = {R.id.ll_gold, R.id.ll_red_bag, R.id.ll_point, R.id.ll_dispatch, R.id.ll_refund, R.id.iv_avatar, R.id.ll_today_order};
        Class<?>[] screens = {AccountBanlanceActivity.class, MyRedPackageActivity.class, PointsActivity.class, InvoiceActivity.class, RefundActivity.class, EditInfoActivity.class, MyOrderActivity.class};
        Intent intent = null;
        for (int i = 0; i < ids.length; i++) {
            intent = click(ids[i]);
            assertEquals(screens[i].getName(), target(intent));
        }
        // After the loop this is the today-order shortcut's intent, which opens `MyOrderActivity`
        // on tab 0.
        assertEquals(0, intent.getIntExtra("currentTab", -1));
        intent = click(R.id.iv_ad);
        assertEquals(WebActivity.class.getName(), target(intent));
        assertTrue(intent.getStringExtra("url").endsWith("h5/member-day.html"));
    }

    @Test
    public void chatButtonOffersOnlineServiceAndThePhone() {
        start();
        view(R.id.rl_chat).performClick();
        // The chat button opens a chooser, and each option is found by its label text.
        findText(activity.getWindow().getDecorView(), "在线客服").performClick();
        assertEquals(ServiceChatActivity.class.getName(), target(next()));
        view(R.id.rl_chat).performClick();
        findText(activity.getWindow().getDecorView(), "致电客服").performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries `tel:` followed by the `service_phone` string.
        assertEquals("tel:" + activity.getString(R.string.service_phone), dial.getDataString());
    }

    @Test
    public void unreadBadgeFollowsTheServiceCount() {
        start();
        TextView badge = view(R.id.text_msg_count);
        // Setting the unread count updates the badge straight away. Over 99 shows "99+" and zero
        // hides the badge.
        Unicorn.setUnreadCount(5);
        assertTrue(badge.isShown());
        assertEquals("5", badge.getText().toString());
        Unicorn.setUnreadCount(120);
        assertEquals("99+", badge.getText().toString());
        Unicorn.setUnreadCount(0);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void expiredSessionShowsTheLoggedOutHeader() {
        loggedIn();
        assertTrue(view(R.id.rl_top_login).isShown());
        assertTrue(view(R.id.tv_wait_pay_status).isShown());
        TestSupport.waitForAnswers();
        // Expires the session on the server. The resume that follows makes the app clear the
        // stored session id and show the logged-out header.
        server.expireSession(CartUtil.getSessionId(activity));
        controller.pause().resume();
        TestSupport.waitUntil("logged-out header", () -> view(R.id.rl_top_unlog).isShown());
        assertEquals("", CartUtil.getSessionId(activity));
        assertEquals(View.GONE, view(R.id.rl_top_login).getVisibility());
        assertEquals("--", ((TextView) view(R.id.tv_point)).getText().toString());
        assertEquals(View.GONE, view(R.id.tv_wait_pay_status).getVisibility());
    }
}
