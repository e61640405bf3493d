/*
 * Takes the login screen through three clicks: an empty password gives a toast, a wrong password
 * sets an error on the account field once the server replies, and the right password opens Home.
 * After success it checks that the single stored account matches the server user. It then feeds
 * the service intent that login queued into the already-created chat service and checks the
 * service now reports the user's uid and token and no visitor login.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void logInOpensHomeWithTheAccount() throws Exception {
        ServerStore.User user = server.store().addUser("13800000010", ServerStore.md5("secret"));
        //启动时以游客身份运行的聊天服务
        ServiceController<SocketChatService> service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);
        final LoginPageActivity activity = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        final EditText account = (EditText) activity.findViewById(R.id.et_account);
        EditText pswd = (EditText) activity.findViewById(R.id.et_pswd);

        account.setText("13800000010");
        activity.findViewById(R.id.btn_login).performClick();
        // Asserted right after the click without waiting, so the empty-field check happens before
        // any request.
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        pswd.setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The wrong-password reply arrives asynchronously, so the error is awaited rather than
        // read at once.
        TestBackend.waitUntil("the error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.getError() != null;
            }
        });
        assertEquals("账号或密码错误", account.getError().toString());

        pswd.setText("secret");
        activity.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil("Home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(HomePageActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // DaoManager opens the same database the login wrote to, so the stored account can be read
        // here.
        List<EAccount> accounts = DaoManager.getInstance(activity).getSession().getEAccountDao().loadAll();
        assertEquals(1, accounts.size());
        assertEquals(user.id, accounts.get(0).getUid());
        assertEquals(user.token, accounts.get(0).getToken());
        //登录后重新启动的服务读取新账号
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SocketChatService.class.getName(), restart.getComponent().getClassName());
        // Start id 2 on the same controller re-runs onStartCommand in the running instance, which
        // rereads the account.
        service.withIntent(restart).startCommand(0, 2);
        assertEquals(user.id, SocketChatService.getUid());
        assertEquals(user.token, SocketChatService.getToken());
        assertTrue(!SocketChatService.isVisitorLogin());
    }
}
