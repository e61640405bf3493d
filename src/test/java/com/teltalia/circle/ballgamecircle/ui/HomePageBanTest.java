/*
 * Checks that a banned user who is still logged in locally is sent from Home to the login screen
 * with a ban toast, the stored account removed and the logout flag set in EFirstLogin. The server
 * user is banned first, then the not-first-launch row and the login are written locally. Home is
 * then built and polled until it has started the login activity and the chat service has been
 * stopped twice.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;

import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageBanTest {
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void bannedUserIsSentToTheLoginScreen() throws Exception {
        ServerStore.User user = server.store().addUser("13800000040", ServerStore.md5("secret"));
        user.token = "token40";
        user.info.put("user_nickname", "老王");
        // The ban is placed on the server record, so Home's checks see it only through the server.
        user.ban("15");
        //已登录且非首次启动：启动页已建好 EFirstLogin 行并启动了聊天服务
        final DaoSession session = TestBackend.session();
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        TestBackend.login(user);

        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Arrays let the anonymous Callable keep the started intent and the stop count across
        // polls.
        final Intent[] started = new Intent[1];
        final int[] stops = new int[1];
        //getIsLimit 与 GetUserInfo_FriendsList 的 isLimitLogin 各自停止聊天服务
        TestBackend.waitUntil("both ban checks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first intent is kept once found, because later polls would consume the queue
                // and return null.
                if (started[0] == null) started[0] = shadowOf(home).getNextStartedActivity();
                // Each poll takes at most one stopped-service record, so stops counts them one at
                // a time; the wait ends only at exactly 2.
                if (shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService() != null) stops[0]++;
                return started[0] != null && stops[0] == 2;
            }
        });
        assertEquals(LoginPageActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("您的账号经多次举报后已被封停7天，如有问题请联系客服。", ShadowToast.getTextOfLatestToast());
        assertTrue(home.isFinishing());
        assertEquals(0, session.getEAccountDao().loadAll().size());
        // The logout flag is set on the existing EFirstLogin row, not a new one.
        assertTrue(session.getEFirstLoginDao().loadAll().get(0).getLogout());
    }
}
