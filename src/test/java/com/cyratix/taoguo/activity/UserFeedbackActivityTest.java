/*
 * Robolectric tests for the feedback screen: setUp logs in, opens the screen and keeps its text
 * field. The tests cover the rule that enables submit, a successful submit that the server
 * records, a server refusal, and the title menu's link to account deletion.
 */
package com.cyratix.taoguo.activity;

import static com.cyratix.taoguo.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.cyratix.taoguo.R;
import com.cyratix.taoguo.TestSupport;
import com.cyratix.taoguo.server.ShopServer;
import com.cyratix.taoguo.server.ShopState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {
    private ShopServer server;
    private UserFeedbackActivity activity;
    private EditText input;

    @Before
    public void setUp() {
        server = TestSupport.server();
        TestSupport.login();
        activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        input = activity.findViewById(R.id.userfeedback_et);
    }

    @Test
    public void submitEnablesAtFourCharacters() {
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
        input.setText("水果不错");
        assertTrue(activity.findViewById(R.id.submit_btn).isEnabled());
        input.setText("不错");
        assertFalse(activity.findViewById(R.id.submit_btn).isEnabled());
    }

    @Test
    public void submitRecordsTheFeedbackOnTheServer() {
        input.setText("希望早上能早点送到");
        activity.findViewById(R.id.submit_btn).performClick();
        waitUntil("feedback accepted", activity::isFinishing);
        // The newest feedback entry is taken as the one just sent; it must carry the text and type
        // "1".
        ShopState.Feedback f = server.state().feedback.get(server.state().feedback.size() - 1);
        assertEquals("希望早上能早点送到", f.content);
        assertEquals("1", f.type);
        assertEquals("我们已收到您的宝贵的建议！并将尽快回复", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusalShowsTheServersMessageAndKeepsTheText() {
        // Four spaces count as four characters and enable submit. The server refuses them, the
        // toast shows its message, the text stays and no entry is added.
        int before = server.state().feedback.size();
        input.setText("    ");
        activity.findViewById(R.id.submit_btn).performClick();
        waitUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请至少输入4个字", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("    ", input.getText().toString());
        assertEquals(before, server.state().feedback.size());
    }

    @Test
    public void theTitleMenuOffersAccountDeletion() {
        // The right-hand title button shows the menu, and its item opens the account deletion
        // screen.
        activity.findViewById(R.id.ll_right).performClick();
        assertTrue(activity.findViewById(R.id.tv_log_off).isShown());
        activity.findViewById(R.id.tv_log_off).performClick();
        assertEquals(ApplyDelAccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
