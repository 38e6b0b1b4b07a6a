package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.event.LoginEvent;
import com.cyratix.taoguo.util.CartUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private LoginEvent event;

    @Before
    public void setUp() {
        TestSupport.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Subscribe
    public void onLogin(LoginEvent e) {
        event = e;
    }

    private void signIn(String mobile, String password) {
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void signInStoresTheSessionPostsLoginEventAndCloses() {
        EventBus.getDefault().register(this);
        try {
            signIn("13800000000", "123456");
            waitUntil("sign-in", activity::isFinishing);
        } finally {
            EventBus.getDefault().unregister(this);
        }
        String sid = CartUtil.getSessionId(activity);
        assertTrue(sid.length() > 0);
        assertEquals(sid, event.getSession());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        signIn("13800000000", "000000");
        waitUntil("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("", CartUtil.getSessionId(activity));
    }
}
