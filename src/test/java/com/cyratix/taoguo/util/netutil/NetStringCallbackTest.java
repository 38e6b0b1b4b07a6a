/*
 * Checks which NetStringCallback hook runs for a request. The recorder writes one marker into
 * outcome, so null means no hook ran at all. The host is a LoginActivity, and setUp does not log
 * in.
 */
package com.cyratix.taoguo.util.netutil;

import static com.cyratix.taoguo.TestSupport.waitForAnswers;
import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.activity.LoginActivity;
import com.cyratix.taoguo.server.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
    public void refusedConnectionGoesToOnErrorWithSafe() {
        // With the server stopped the connection is refused, and the error hook runs, not the
        // session hook.
        server.stop();
        NetUtil.post(activity, "app/feedback/feedback", null).execute(recorder());
        waitUntil("error", () -> outcome.get() != null);
        assertEquals("error", outcome.get());
    }

    @Test
    public void noCallbackAfterTheScreenIsGone() {
        // The screen finishes before the answer arrives, and no hook may run even after pending
        // answers settle.
        NetUtil.get(activity, "version/versioninfo.php").execute(recorder());
        activity.finish();
        waitForAnswers();
        assertEquals(null, outcome.get());
    }
}
