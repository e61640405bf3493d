/*
 * Checks the suggestion screen: submitting with no text is refused with a toast, then a filled
 * form is sent, the screen finishes, and the server's first stored suggestion holds the user id,
 * contact and text.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {

    @Test
    public void emptyTextIsRefusedThenTheSuggestionIsSent() throws Exception {
        BallCircleServer server = TestBackend.reset();
        ServerStore.User me = server.store().addUser("13800000120", ServerStore.md5("secret"));
        me.token = "token120";
        TestBackend.login(me);
        final SuggestActivity activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();

        // Refused at once with a toast; since suggestions.get(0) is later the filled one, this
        // empty submit stores nothing.
        activity.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入您的建议。", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_contact)).setText("qq 10001");
        ((EditText) activity.findViewById(R.id.et_text)).setText("希望增加羽毛球场地");
        activity.findViewById(R.id.tv_confirm).performClick();
        // Sending is asynchronous, so the thank-you toast is waited for before the screen is
        // checked as finishing.
        TestBackend.waitUntil("the thanks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "感谢您的宝贵意见，我们将尽快改善。".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(activity.isFinishing());
        // The first stored suggestion, with user_id, contact and text as its keys.
        Map<String, String> suggestion = server.store().suggestions.get(0);
        assertEquals(me.id, suggestion.get("user_id"));
        assertEquals("qq 10001", suggestion.get("contact"));
        assertEquals("希望增加羽毛球场地", suggestion.get("text"));
    }
}
