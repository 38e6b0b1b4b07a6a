package com.cyratix.taoguo.util.netutil;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.activity.LoginActivity;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.util.CartUtil;
import com.cyratix.taoguo.util.ShareUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class NetStringCallbackTest {
    private ShopServer server;
    private Activity activity;
    private final AtomicReference<String> outcome = new AtomicReference<>();

    @Before
    public void setUp() {
        server = TestSupport.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private NetStringCallback recorder() {
        return new NetStringCallback(activity) {
            @Override
            public void onSuccess(String body, Call call, Response response, boolean isFromCache) {
                outcome.set("success:" + body);
            }

            @Override
            public void onErrorWithSafe(Call call, Response response, Exception e) {
                outcome.set("error");
            }

            @Override
            public void onSidInvalid() {
                outcome.set("sid-invalid");
            }
        };
    }

    @Test
    public void serverAnswerReachesOnSuccess() {
        NetUtil.TIME_STAMP = -99999;
        boolean[] refreshed = {false};
        ComNetUtil.refreshTimeStamp(activity, () -> refreshed[0] = true);
        waitUntil("version answer", () -> refreshed[0]);
        assertTrue(Math.abs(NetUtil.TIME_STAMP) < 5);
        assertEquals("0", ShareUtil.get(activity, "need_update"));
    }

    @Test
    public void memberRequestCarriesTheSession() {
        TestSupport.login();
        NetUtil.get(activity, "app/membercenter/member_center_info").execute(recorder());
        waitUntil("answer", () -> outcome.get() != null);
        assertTrue(outcome.get(), outcome.get().contains("\"code\":200"));
    }

    @Test
    public void expiredSessionIsClearedAndGoesToOnSidInvalid() {
        String sid = TestSupport.login();
        server.expireSession(sid);
        NetUtil.get(activity, "app/membercenter/member_center_info").execute(recorder());
        waitUntil("answer", () -> outcome.get() != null);
        assertEquals("sid-invalid", outcome.get());
        assertEquals("", CartUtil.getSessionId(activity));
    }

    @Test
    public void refusedConnectionGoesToOnErrorWithSafe() {
        server.stop();
        NetUtil.post(activity, "app/feedback/feedback", null).execute(recorder());
        waitUntil("error", () -> outcome.get() != null);
        assertEquals("error", outcome.get());
    }

    @Test
    public void noCallbackAfterTheScreenIsGone() throws InterruptedException {
        NetUtil.get(activity, "version/versioninfo.php").execute(recorder());
        activity.finish();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(null, outcome.get());
    }
}
