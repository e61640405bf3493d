/*
 * Walks the forgotten-password flow end to end: from the login page into PasswordForgetActivity,
 * through the texted code and the new password, then back to log in with that password. A server
 * user is seeded with the old password hashed by ServerStore.md5. The test reads the code straight
 * from the server's SmsGateway, so no fixed code is assumed. Background steps are awaited with
 * TestBackend.waitUntil before each assertion that depends on them.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.server.SmsGateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordForgetActivityTest {
    /**
     * Reset for every test so the seeded phone number is unique.
     */
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void resetWithTheTextedCodeThenLogInWithTheNewPassword() throws Exception {
        // The stored password is the MD5 of "old", matching how the server keeps passwords.
        server.store().addUser("13800000020", ServerStore.md5("old"));
        LoginPageActivity loginPage = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        loginPage.findViewById(R.id.tv_forget_pswd).performClick();
        // The forget link must start PasswordForgetActivity; that intent is then used to build the
        // activity itself.
        Intent forget = shadowOf(loginPage).getNextStartedActivity();
        assertEquals(PasswordForgetActivity.class.getName(), forget.getComponent().getClassName());

        final PasswordForgetActivity activity = Robolectric.buildActivity(PasswordForgetActivity.class, forget).setup().get();
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000020");
        activity.findViewById(R.id.send_code_view).performClick();
        // The code is sent in the background, so the test waits until the gateway has recorded a
        // message before reading it.
        final SmsGateway sms = server.store().sms;
        TestBackend.waitUntil("the SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms.last() != null;
            }
        });
        // The message's sendType is expected to be "2" for a reset request.
        assertEquals("2", sms.last().sendType);
        ((EditText) activity.findViewById(R.id.code_edit_view)).setText(sms.last().message);
        activity.findViewById(R.id.enter_next_view).performClick();
        // Idling the main looper runs the work posted by "next", so the password fields are ready
        // before they are filled.
        shadowOf(getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.pswd_edit_view)).setText("new");
        ((EditText) activity.findViewById(R.id.pswd_confirm_edit_view)).setText("new");
        activity.findViewById(R.id.menu_confirm_view).performClick();
        // The reset finishes the activity, which is the signal that the server has accepted the
        // new password.
        TestBackend.waitUntil("the reset", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());

        ((EditText) loginPage.findViewById(R.id.et_account)).setText("13800000020");
        ((EditText) loginPage.findViewById(R.id.et_pswd)).setText("new");
        loginPage.findViewById(R.id.btn_login).performClick();
        assertEquals(HomePageActivity.class.getName(), TestBackend.nextStarted(loginPage).getComponent().getClassName());
    }
}
