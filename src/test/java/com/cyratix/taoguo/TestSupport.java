package com.cyratix.taoguo;

import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.util.CartUtil;
import com.lzy.okgo.OkGo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import butterknife.internal.DebouncingOnClickListener;

/** Shared by the tests: the shop server stand-in, a signed-in member, and waiting for answers. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The server stand-in at the app's configured address, with its state reset to the seed. */
    public static ShopServer server() {
        enableDebouncedClicks();
        dropAnswersOfEarlierTests();
        ShopServer server = running();
        server.reset();
        return server;
    }

    /**
     * ButterKnife turns bound clicks back on with a main-looper message after each click; a test
     * that ends before that message runs would leave them off for the next test.
     */
    private static void enableDebouncedClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A test that ends while a screen's call is in flight would have its answer handed to the
     * next test's main looper, where it reaches a screen of a finished test.
     */
    private static void dropAnswersOfEarlierTests() {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        long deadline = System.currentTimeMillis() + 10000;
        while (calls.runningCallsCount() + calls.queuedCallsCount() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        OkGo.getInstance().getDelivery().removeCallbacksAndMessages(null);
    }

    private static ShopServer running() {
        Context app = RuntimeEnvironment.getApplication();
        return ShopServer.startShared(Uri.parse(app.getString(R.string.api_host)).getPort());
    }

    /** Stores a valid session of the seed member where the app reads it. */
    public static String login() {
        String sid = running().newSession();
        CartUtil.saveSessionId(RuntimeEnvironment.getApplication(), sid);
        return sid;
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Waits until every call the screens sent has answered and its answer has been handled, so a
     * change to the server's state afterwards can't reach an answer still in flight.
     * OkHttp ends a call only after its answer is handed to the main looper.
     */
    public static void waitForAnswers() {
        Dispatcher calls = OkGo.getInstance().getOkHttpClient().dispatcher();
        waitUntil("the answers", () -> {
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false;
            ShadowLooper.idleMainLooper();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }
}
