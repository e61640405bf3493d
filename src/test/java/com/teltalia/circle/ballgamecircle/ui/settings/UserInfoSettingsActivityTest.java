package com.teltalia.circle.ballgamecircle.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.LoginPageActivity;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingsActivityTest {
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void logoutClearsTheAccountStopsChatAndOpensLogin() throws Exception {
        final ServerStore.User user = server.store().addUser("13800000060", ServerStore.md5("secret"));
        user.token = "token60";
        user.deviceToken = "device60";
        user.info.put("user_nickname", "小李");
        user.info.put("user_FirstBall", "10");
        //已登录：启动页建好 EFirstLogin 行并启动了聊天服务
        final DaoSession session = DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession();
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        session.getEAccountDao().insert(new EAccount(null, user.id, user.token, null, true, false));
        ServiceController<SocketChatService> service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);

        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TestBackend.waitUntil("Home loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小李".equals(((TextView) home.findViewById(R.id.user_nickname_view)).getText().toString())
                        && session.getEContactDao().count() > 0;
            }
        });
        home.findViewById(R.id.setting_check_view).performClick();
        Intent settings = waitForStartedActivity(home);
        assertEquals(UserInfoSettingsActivity.class.getName(), settings.getComponent().getClassName());
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class, settings).setup().get();

        activity.findViewById(R.id.do_logout_view).performClick();
        TestBackend.waitUntil("the push token cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.deviceToken == null;
            }
        });
        assertEquals(0, session.getEAccountDao().loadAll().size());
        assertTrue(session.getEFirstLoginDao().loadAll().get(0).getLogout());
        //系统按 stopService 销毁服务，服务的 off_line 广播让首页打开登录页
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(SocketChatService.class.getName(), stopped.getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
        service.destroy();
        Intent login = waitForStartedActivity(home);
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("jump_login", false));
    }

    private Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil("the next screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }
}
