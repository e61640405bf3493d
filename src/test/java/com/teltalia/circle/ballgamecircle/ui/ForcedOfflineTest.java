/*
 * Checks that when the same account logs in over a second chat connection, this app drops its
 * stored account, finishes Home and opens the login screen, which then shows a notice toast. The
 * test seeds the server with the user and a friend, stores a logged-in account and a
 * not-first-launch row locally, starts the chat service and fakes a connectivity broadcast so the
 * service connects. A pushed offline message proves this app is connected before the second device
 * logs in.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.teltalia.circle.ballgamecircle.ChatPeer;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForcedOfflineTest {

    @Test
    public void loggingInOnAnotherDeviceSendsThisAppToTheLoginScreen() throws Exception {
        BallCircleServer server = TestBackend.reset();
        final DaoSession session = TestBackend.session();
        ServerStore.User me = server.store().addUser("13800000091", ServerStore.md5("secret"));
        me.token = "token91";
        me.info.put("user_nickname", "我");
        ServerStore.User friend = server.store().addUser("13800000092", ServerStore.md5("secret"));
        // EFirstLogin with all flags 0 and logout false stands for a launch that is not the first,
        // so Home does not show the guide.
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        // Start id 1 runs onStartCommand once, after the account row exists, so the service picks
        // up this user's uid and token.
        ServiceController<SocketChatService> service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);
        // The service connects only when it sees a connectivity change, so the broadcast triggers
        // the first login to the chat server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        //等本 App 连上（收到一条离线消息）
        server.chat().push(me.id, ChatPeer.text(friend, me, "在吗"));
        // One stored message means the offline push was delivered, so the second device's login
        // happens after this app is logged in.
        TestBackend.waitUntil("connected", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEChatMsgDao().count() == 1;
            }
        });

        //同一账号在另一台设备上登录
        ChatPeer otherDevice = new ChatPeer(server, me.id, me.token);
        // One-element array so the anonymous Callable can hand the captured intent back to the
        // test body.
        final Intent[] login = new Intent[1];
        TestBackend.waitUntil("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent from the queue, so each poll sees the
                // next one and the last non-null match is kept.
                login[0] = shadowOf(home).getNextStartedActivity();
                return login[0] != null && login[0].getComponent().getClassName().equals(LoginPageActivity.class.getName());
            }
        });
        otherDevice.close();
        // The forced logout deletes every stored account row.
        assertEquals(0, session.getEAccountDao().count());
        assertTrue(home.isFinishing());
        // Building LoginPageActivity from the intent Home sent gives it the same extras, which
        // decide the toast checked below.
        Robolectric.buildActivity(LoginPageActivity.class, login[0]).setup();
        assertEquals("您的账号已在其他设备上登录或意外退出，若不是您本人操作，建议您修改密码重新登录。", ShadowToast.getTextOfLatestToast());
        // Destroying the service ends its chat connection along with the test.
        service.destroy();
    }
}
