/*
 * Robolectric tests of the account settings screen, run against the in-process backend that
 * TestBackend.reset() returns before each test. The logout test starts from a logged-in home page,
 * goes through settings, and checks the local database, the chat service and the login screen.
 * Another test checks the VIP expiry line and which screen each settings row opens. The last test
 * runs the update check first with no newer release and then after a newer APK is published in the
 * server store. Tests share only the server field, so each one creates and logs in its own user.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
import com.teltalia.circle.ballgamecircle.ui.leading.LeadingPageActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Create2QRActivity;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.Scan2QRActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoSettingsActivityTest {
    /**
     * Tests set up users, release fields and downloadable files by writing straight into this
     * server's store, and the app then fetches them over HTTP.
     */
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works with the server that reset() hands back
        // rather than one shared across tests.
        server = TestBackend.reset();
    }

    @Test
    public void logoutClearsTheAccountStopsChatAndOpensLogin() throws Exception {
        // The same User object stays live in the store, so the test can later wait on its
        // deviceToken field to see the logout request arrive.
        final ServerStore.User user = server.store().addUser("13800000060", ServerStore.md5("secret"));
        user.token = "token60";
        user.deviceToken = "device60";
        // The home-page wait below matches this nickname, so seeing it on screen shows that the
        // profile load has finished.
        user.info.put("user_nickname", "小李");
        user.info.put("user_FirstBall", "10");
        //已登录：启动页建好 EFirstLogin 行并启动了聊天服务
        final DaoSession session = TestBackend.session();
        // The logout assertion reads loadAll().get(0) from this table, so the row must exist
        // beforehand; an empty table would throw there instead of failing cleanly.
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        // The local account row carries the server token; logout must delete it, which the
        // size-zero check below confirms.
        session.getEAccountDao().insert(new EAccount(null, user.id, user.token, null, true, false));
        // The service stays inside a controller so the test decides when it is destroyed; that
        // destruction is the step that leads to the login screen.
        ServiceController<SocketChatService> service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);

        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Waiting for both the nickname and at least one contact row means the home page's loads
        // are complete before settings opens, so they cannot race the logout checks.
        TestBackend.waitUntil("Home loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小李".equals(((TextView) home.findViewById(R.id.user_nickname_view)).getText().toString())
                        && session.getEContactDao().count() > 0;
            }
        });
        home.findViewById(R.id.setting_check_view).performClick();
        // The exact intent the home page started is passed into the settings activity, so any
        // extras the home page adds reach it unchanged.
        Intent settings = TestBackend.nextStarted(home);
        assertEquals(UserInfoSettingsActivity.class.getName(), settings.getComponent().getClassName());
        UserInfoSettingsActivity activity = Robolectric.buildActivity(UserInfoSettingsActivity.class, settings).setup().get();

        // Logout finishes asynchronously; the server clearing deviceToken shows the request
        // landed, and only then are the local tables checked.
        activity.findViewById(R.id.do_logout_view).performClick();
        TestBackend.waitUntil("the push token cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.deviceToken == null;
            }
        });
        assertEquals(0, session.getEAccountDao().loadAll().size());
        // Logout sets a flag on the existing row instead of deleting it, unlike the account row.
        assertTrue(session.getEFirstLoginDao().loadAll().get(0).getLogout());
        //系统按 stopService 销毁服务，服务的 off_line 广播让首页打开登录页
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // Logout only asks for the service to stop; the shadow records the request, and the
        // service stays alive until destroy() is called below.
        assertEquals(SocketChatService.class.getName(), stopped.getComponent().getClassName());
        // Nothing has been started yet, which shows the login screen comes from the service being
        // destroyed and not from the logout click itself.
        assertNull(shadowOf(home).getNextStartedActivity());
        service.destroy();
        Intent login = TestBackend.nextStarted(home);
        assertEquals(LoginPageActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("jump_login", false));
    }

    @Test
    public void vipExpiryLineAndEachRowOpensItsScreen() throws Exception {
        // The label keeps only the date part of the stored expiry timestamp and drops the time of
        // day.
        final UserInfoSettingsActivity activity = openAs("2031-03-09 10:00:00");
        TestBackend.waitUntil("the VIP line", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "会员 2031-03-09 到期".equals(((TextView) activity.findViewById(R.id.tv_vip_date)).getText().toString());
            }
        });
        // Each pair is a row's view id and the activity its click must start;
        // getNextStartedActivity consumes one intent per call, so a row that starts nothing fails
        // with a NullPointerException on getComponent().
        Object[][] rows = {{R.id.personal_detail_setting_view, PersonalAccountSettingsActivity.class},
                {R.id.fl_secret, PersonalSecretSettingsActivity.class}, {R.id.fl_my_2qr, Create2QRActivity.class},
                {R.id.fl_scan_2qr, Scan2QRActivity.class}, {R.id.fl_vip, VipInfoActivity.class},
                {R.id.fl_leading, LeadingPageActivity.class}, {R.id.fl_suggest, SuggestActivity.class}, {R.id.fl_about, AboutOurApp.class}};
        for (Object[] row : rows) {
            activity.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void checkForUpdatesSaysUpToDateOrDownloadsTheNewerVersion() throws Exception {
        // A null expiry gives a user with no VIP date set.
        UserInfoSettingsActivity activity = openAs(null);
        activity.findViewById(R.id.fl_update).performClick();
        // No release fields have been added to the store yet, so the first check must report that
        // the app is current.
        TestBackend.waitUntil("the up-to-date toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "以球会友已为最新版".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        //服务器上有了新版本的安装包
        byte[] apk = "new apk".getBytes("UTF-8");
        // The bytes are stored under the same path that android_url points to, so the download
        // returns exactly these bytes, which the last assertion compares one by one.
        server.store().files.put("/upload/apk/BallGameCircle1.1.apk", apk);
        server.store().release.put("android_name", "1.1");
        server.store().release.put("name", "1.1");
        server.store().release.put("android_url", server.baseUrl() + "/upload/apk/BallGameCircle1.1.apk");
        server.store().release.put("content", "修复了一些问题");
        activity.findViewById(R.id.fl_update).performClick();
        TestBackend.waitUntil("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog message is the release's content field.
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button downloads the file and then starts a VIEW intent on it; the saved
        // file takes its name from the last segment of android_url.
        Intent install = TestBackend.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("BallGameCircle1.1.apk", new File(install.getData().getPath()).getName());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    /**
     * Uses a different phone number and token from the logout test, logs in through TestBackend,
     * and opens settings directly without going through the home page.
     */
    private UserInfoSettingsActivity openAs(String vipOverDate) {
        ServerStore.User user = server.store().addUser("13800000061", ServerStore.md5("secret"));
        user.token = "token61";
        user.vipOverDate = vipOverDate;
        TestBackend.login(user);
        return Robolectric.buildActivity(UserInfoSettingsActivity.class).setup().get();
    }
}
