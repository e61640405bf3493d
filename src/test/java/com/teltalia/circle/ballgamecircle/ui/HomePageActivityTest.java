/*
 * Checks the logged-in home screen against the shared backend: the dashboard it loads from the
 * server, the unread badges it reads from the local database and chat broadcasts, and the
 * first-use guide. setUp resets the backend and creates a user with points, a stored avatar file
 * and a saved account, so each test starts logged in. Each test then seeds first-login flags and
 * local rows before building the activity. Waiting goes through TestBackend.waitUntil, which runs
 * main-thread messages until the condition holds or ten seconds pass.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EExtraChat;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.EFriendMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {
    /**
     * Base64 text decoded in setUp into the bytes stored as /upload/me.png, so portrait loads from
     * the server find content.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    BallCircleServer server;
    DaoSession session;
    ServerStore.User me;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = server.store().addUser("13800000001", ServerStore.md5("secret"));
        me.token = "token-me";
        me.info.put("user_nickname", "我");
        me.info.put("user_FirstBall", "14");
        me.info.put("user_img", "/upload/me.png");
        // Nonzero points for the ranking rows on the dashboard.
        me.points = 5;
        // Same path as user_img, so this user's portrait request can be served.
        server.store().files.put("/upload/me.png", Base64.decode(PNG, Base64.DEFAULT));
        //已登录（LoginFragment 通过 saveLoginRecord 写入的账号）
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
    }

    @After
    public void tearDown() {
        // Removes the location override that dashboardOfLoggedInUser sets, so it does not carry
        // into later tests.
        System.clearProperty("ballcircle.location");
    }

    @Test
    public void dashboardOfLoggedInUser() throws Exception {
        // All-zero flags, so no guide fragment covers the home screen, unlike the all-ones row in
        // firstUseGuideIsClosedForGood.
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        ServerStore.User friend = server.store().addUser("13800000002", ServerStore.md5("secret"));
        friend.info.put("user_nickname", "球友");
        friend.points = 9;
        // Reuses the stored image so the friend's portrait in the range list can load.
        friend.info.put("user_img", "/upload/me.png");
        server.store().befriend(me.id, friend.id);
        server.store().addCircle("篮球圈", me.id);
        // The override is in latitude,longitude order. The server is later expected to hold
        // "121.5,31.2", the same point with longitude first.
        System.setProperty("ballcircle.location", "31.2,121.5");

        final HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        final RecyclerView rangeList = (RecyclerView) activity.findViewById(R.id.range_list_view);
        final ImageView portrait = (ImageView) activity.findViewById(R.id.user_portrait_view);
        TestBackend.waitUntil("the dashboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for everything loaded asynchronously: two ranking rows, both portraits
                // drawn, two contacts and one circle saved locally, and the location reported.
                return rangeList.getAdapter().getItemCount() == 2 && portrait.getDrawable() != null && rangeList.getChildCount() > 0
                        && ((ImageView) rangeList.getChildAt(0).findViewById(R.id.portrait_view)).getDrawable() != null
                        && session.getEContactDao().count() == 2 && session.getECircleDao().count() == 1 && me.location != null;
            }
        });
        assertEquals("我", ((TextView) activity.findViewById(R.id.user_nickname_view)).getText().toString());
        // The user's own row and the friend's row are both saved as contacts with status 3.
        assertEquals(3, (int) session.getEContactDao().queryBuilder().where(EContactDao.Properties.Uid.eq(me.id)).unique().getShip_status());
        assertEquals(3, (int) session.getEContactDao().queryBuilder().where(EContactDao.Properties.Uid.eq(friend.id)).unique().getShip_status());
        assertEquals("篮球圈", session.getECircleDao().loadAll().get(0).getG_name());
        assertEquals("121.5,31.2", me.location);
        //模拟器上没有推送 token，不上报
        assertNull(me.deviceToken);
        // The home screen must not have opened any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreadBadges() throws Exception {
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        // With the rows below, the message badge is expected to read 2. The second row carries
        // another account's uid.
        session.getEChatMsgDao().insert(chatMsg(me.id));
        session.getEChatMsgDao().insert(chatMsg("someone-else"));
        EExtraChat extraChat = new EExtraChat();
        extraChat.setRead_status(1);
        extraChat.setSelf_uid(me.id);
        session.getEExtraChatDao().insert(extraChat);
        EFriendMsg friendMsg = new EFriendMsg("100");
        friendMsg.setRead_status(1);
        session.getEFriendMsgDao().insert(friendMsg);
        ELocalSetting setting = new ELocalSetting();
        setting.setSpace_read_count(4);
        // Space read count 4 is expected to appear as the space badge.
        session.getELocalSettingDao().insert(setting);
        //应用启动时 LeadingPageActivity 启动聊天服务，服务读取账号
        Robolectric.buildService(SocketChatService.class).create();

        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        CircleTextView msg = (CircleTextView) activity.findViewById(R.id.ctv_msg);
        assertBadge("2", msg);
        assertBadge("1", (CircleTextView) activity.findViewById(R.id.ctv_info));
        assertBadge("4", (CircleTextView) activity.findViewById(R.id.ctv_space));

        //聊天服务收到新消息后广播 refresh_last_msg
        session.getEChatMsgDao().insert(chatMsg(me.id));
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.friendscircle.utility.refresh_last_msg"));
        // Runs the receiver so the badge recounts, expected to move from 2 to 3.
        shadowOf(getMainLooper()).idle();
        assertBadge("3", msg);
    }

    @Test
    public void firstUseGuideIsClosedForGood() throws Exception {
        // All-ones flags make the home screen open the guide.
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, false));
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Fragment guide = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(guide instanceof GuideFragment);
        ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.vp_guide);
        assertEquals(6, pages.getAdapter().getCount());
        //逐页点击，最后一页关闭引导
        for (int i = 0; i < 6; i++) {
            // Clicks the page being shown; the sixth click closes the guide.
            currentPage(pages).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content));
        // The home flag is written back as 0, so the guide is not shown again.
        assertEquals(0, (int) session.getEFirstLoginDao().loadAll().get(0).getHome_first());
    }

    private View currentPage(ViewPager pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // The shown page is the child laid out at currentItem times the pager width. For
            // example, item 2 with width 480 gives left 960.
            if (page.getLeft() == pages.getCurrentItem() * pages.getWidth()) return page;
        }
        // Thrown when no child sits at that offset, for example before layout.
        throw new AssertionError("no page shown");
    }

    private static EChatMsg chatMsg(String selfUid) {
        EChatMsg msg = new EChatMsg();
        // Every seeded message has type 1 and read_status 1; selfUid picks the account it belongs
        // to.
        msg.setType(1);
        msg.setRead_status(1);
        msg.setSelf_uid(selfUid);
        return msg;
    }

    private static void assertBadge(String text, CircleTextView badge) {
        // Checks visibility as well as text, so a hidden badge with the right number still fails.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(text, badge.getText().toString());
    }
}
