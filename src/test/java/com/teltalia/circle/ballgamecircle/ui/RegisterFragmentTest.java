/*
 * Exercises the registration form on the login page: a missing field, a wrong texted code, and a
 * full registration that ends on the home page. setUp resets the backend, builds LoginPageActivity
 * and switches it to the register form, idling the main looper so that switch is applied. The
 * successful test reads the real code from the server's SmsGateway, then checks both the server's
 * user record and the account saved in the local database.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.server.SmsGateway;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    /**
     * Rebuilt by setUp for every test, already showing the register form.
     */
    LoginPageActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.reset();
        activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        activity.findViewById(R.id.cb_register).performClick();
        // Idling the main looper lets the posted work from the register switch run, so the form's
        // views can be found.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void emptyFieldIsRefused() {
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000001");
        // Only the phone is filled and no password, which must be refused with a toast before any
        // request.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("手机号或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000002");
        activity.findViewById(R.id.send_code_view).performClick();
        final View loadingView = activity.findViewById(R.id.loading_view);
        // The send-code request is done when the loading view is no longer visible; a wrong code
        // typed earlier would race that request.
        TestBackend.waitUntil("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadingView.getVisibility() != View.VISIBLE;
            }
        });
        EditText codeEditView = (EditText) activity.findViewById(R.id.code_edit_view);
        // "000" is not the texted code, so the check must fail.
        codeEditView.setText("000");
        ((EditText) activity.findViewById(R.id.pswd_edit_view)).setText("secret");
        activity.findViewById(R.id.btn_register).performClick();
        // A wrong code must be shown as an error on the code field itself and not as a toast;
        // assertNull confirms no toast was shown at all.
        assertEquals(activity.getString(R.string.maskcode_match_error), codeEditView.getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void registerWithTheTextedCodeThenLogIn() throws Exception {
        BallCircleServer server = TestBackend.server();
        ((EditText) activity.findViewById(R.id.phone_edit_view)).setText("13800000003");
        activity.findViewById(R.id.send_code_view).performClick();
        final SmsGateway sms = server.store().sms;
        // Waits for the server to record the SMS so its message can be used as the correct code.
        TestBackend.waitUntil("the SMS", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sms.last() != null;
            }
        });
        assertEquals("13800000003", sms.last().phone);
        ((EditText) activity.findViewById(R.id.code_edit_view)).setText(sms.last().message);
        ((EditText) activity.findViewById(R.id.pswd_edit_view)).setText("secret");
        activity.findViewById(R.id.btn_register).performClick();
        // A one-element array holds the intent because the anonymous Callable can only capture
        // final locals.
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil("Home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes the next started intent from the shadow and stops once one
                // exists.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(HomePageActivity.class.getName(), started[0].getComponent().getClassName());
        ServerStore.User user = server.store().userByPhone("13800000003");
        // The server must store the MD5 of "secret", not the plain password.
        assertEquals(ServerStore.md5("secret"), user.password);
        // The first saved EAccount must carry the same uid and token the server gave the new user,
        // showing the login was stored locally.
        EAccount account = DaoManager.getInstance(activity).getSession().getEAccountDao().loadAll().get(0);
        assertEquals(user.id, account.getUid());
        assertEquals(user.token, account.getToken());
    }
}
