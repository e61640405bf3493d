/*
 * Tests the message centre opened from Home: received chats, pushed system notices, next-day
 * reminders from the little secretary, and the collections page. setUp logs the user in locally,
 * starts the chat service, fakes connectivity, registers the service's binder so bindService
 * reaches this instance, builds Home and waits for its two contacts; tearDown destroys the
 * service. Tests push messages through the server or a ChatPeer, wait for Home's message badge,
 * open MessageNoticeCheckActivity by clicking Home, and follow the started intents from rows into
 * inbox and detail screens. Helpers build notice maps and collection rows in the server store and
 * find list rows by scrolling.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.ChatPeer;
import com.teltalia.circle.ballgamecircle.EventFixtures;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.ELatestChatMsg;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import android.support.v7.app.AlertDialog;
import com.teltalia.circle.ballgamecircle.ui.bpcomment.BPCommentDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatBallParkCommentActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatCoachPlatformActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatInvitationActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatKnowledgeNotePostActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatLittleSecretaryActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatLiveSportsActivity;
import com.teltalia.circle.ballgamecircle.ui.circle.SimpleTextViewActivity;
import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCourseDetailActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.teltalia.circle.ballgamecircle.widget.CircleTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notice rows are Object arrays, so their maps and classes need unchecked casts.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeCheckActivityTest {
    BallCircleServer server;
    DaoSession session;
    ServerStore.User me, friend;
    /**
     * Service and Home controllers are kept so tests can restart the service or pause and resume
     * Home.
     */
    ServiceController<SocketChatService> service;
    ActivityController<HomePageActivity> home;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = user("13800000081", "我");
        friend = user("13800000082", "球友");
        server.store().befriend(me.id, friend.id);
        //已登录：启动页建好 EFirstLogin 行并启动了聊天服务，网络可用时连上聊天服务器
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        // Start id 1 runs after the account row exists, so the service logs in as this user.
        service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Binding to SocketChatService then returns this service's own binder instead of nothing.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketChatService.class), service.get().onBind(null));
        home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Two contacts, the user and the friend, show that Home has finished its first server
        // round trip.
        waitUntil("Home's contacts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEContactDao().count() == 2;
            }
        });
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void receivedMessageIsListedAndOpeningItClearsTheBadge() throws Exception {
        // The friend connects with its own token and sends over the chat server, like a real
        // second client.
        ChatPeer peer = new ChatPeer(server, friend.id, friend.token);
        peer.send(ChatPeer.text(friend, me, "在吗"));
        final CircleTextView badge = (CircleTextView) home.get().findViewById(R.id.ctv_msg);
        waitUntil("the badge on Home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One unread message makes the badge visible with "1".
                return badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString());
            }
        });
        peer.close();
        EChatMsg stored = session.getEChatMsgDao().loadAll().get(0);
        assertEquals("在吗", stored.getInfo_text());
        // read_status 1 is the unread state; opening the conversation below sets it to 0.
        assertEquals(1, (int) stored.getRead_status());
        // The latest-message key is the owner uid, a colon, then the peer uid.
        ELatestChatMsg latest = session.getELatestChatMsgDao().load(me.id + ":" + friend.id);
        assertEquals("在吗", latest.getInfo_text());
        assertEquals("球友", latest.getSend_nickname());

        MessageNoticeCheckActivity activity = open(MessageNoticeCheckActivity.class, home.get(), R.id.msg_check_view);
        // findViewById returns the first match in the tree, here the list on the messages page;
        // the collections test reaches page 1 explicitly.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.view_pager).findViewById(R.id.recycle_view);
        waitUntil("the conversation listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getChildCount() == 1;
            }
        });
        View row = list.getChildAt(0);
        assertEquals("球友", ((TextView) row.findViewById(R.id.name_view)).getText().toString());
        assertEquals("在吗", ((TextView) row.findViewById(R.id.last_chat_msg_view)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.ctv_msg_count)).getText().toString());

        //搜索按昵称过滤
        search(activity, list, "老张", 0);
        search(activity, list, "球", 1);
        // The collections tab moves the pager to page 1 and marks the tab selected; the test
        // switches back before clicking the row.
        activity.findViewById(R.id.menu_collection_view).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.menu_collection_view).isSelected());
        activity.findViewById(R.id.menu_message_view).performClick();

        // Opening the conversation starts a one-to-one chat with the friend's uid and marks the
        // stored message read.
        list.getChildAt(0).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatPageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(friend.id, chat.getStringExtra("uid"));
        assertFalse(chat.getBooleanExtra("is_group", true));
        assertEquals(0, (int) session.getEChatMsgDao().loadAll().get(0).getRead_status());
        //回到首页，角标消失
        home.pause().resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void systemNoticesReachTheirInboxesAndOpenTheirDetails() throws Exception {
        //推送的通知 -> 消息中心的行、收件箱、条目文字、点开的详情页及其参数
        Object[][] notices = {
                {notice(14, "status", 1, "record_id", "inv1"), "同城邀约", ChatInvitationActivity.class,
                        "\u201c球友\u201d参加了您发布的同城邀约", InvitationDetailInfoActivity.class, "city_id", "inv1"},
                {notice(16, "status", 1, "record_id", "sp1"), "约战竞技", ChatLiveSportsActivity.class,
                        "\u201c球友\u201d参加了您发布的约战竞技", LiveSportsDetailInfoActivity.class, "sports_id", "sp1"},
                {notice(19, "status", 11, "record_id", "bp1"), "球场点评", ChatBallParkCommentActivity.class,
                        "\u201c球友\u201d对您的球场进行了点评", BPCommentDetailInfoActivity.class, "bp_comment_id", "bp1"},
                {notice(20, "record_id", "/RichText/1.html", "info_title", "发球技巧"), "知识贴", ChatKnowledgeNotePostActivity.class,
                        "您关注的\u201c球友\u201d发布了新的知识贴集", WebViewActivity.class, "url", RestManager.BASE_URL + "/RichText/1.html"},
                {notice(21, "status", 1, "record_id", "c1"), "教练平台", ChatCoachPlatformActivity.class,
                        "\u201c球友\u201d参加了您发布的教练课程", CoachPlatformCourseDetailActivity.class, "coach_source_id", "c1"},
                {notice(30, "buy_type", "1", "vip_type", "2", "order_id", "o1"), "小秘书", ChatLittleSecretaryActivity.class,
                        "您已成功购买了三个月VIP", VipInfoActivity.class, null, null},
        };
        // Notices are pushed straight from the server to the user, without a second client.
        for (Object[] notice : notices) {
            server.chat().push(me.id, (Map<String, Object>) notice[0]);
        }
        final CircleTextView badge = (CircleTextView) home.get().findViewById(R.id.ctv_msg);
        waitUntil("all notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One unread per notice, so six notices give a badge of "6".
                return "6".equals(badge.getText().toString());
            }
        });
        MessageNoticeCheckActivity activity = open(MessageNoticeCheckActivity.class, home.get(), R.id.msg_check_view);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.view_pager).findViewById(R.id.recycle_view);
        waitUntil("the notice rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each notice type gets its own row in the message list, so six rows are expected.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 6;
            }
        });
        // For each notice: find the row by name, check its count of 1, open the inbox with the
        // intent the row started, click the item with the expected text, then check the detail
        // screen, its extra and the read dot.
        for (Object[] notice : notices) {
            View row = row(list, R.id.name_view, (String) notice[1]);
            assertEquals("1", ((TextView) row.findViewById(R.id.ctv_msg_count)).getText().toString());
            row.performClick();
            Intent start = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class) notice[2]).getName(), start.getComponent().getClassName());
            Activity inbox = Robolectric.buildActivity((Class<Activity>) notice[2], start).setup().get();
            // The inbox loads its list on the main looper, so it must idle before rows are
            // searched.
            shadowOf(getMainLooper()).idle();
            View item = row((RecyclerView) inbox.findViewById(R.id.recycler_view), R.id.tv_content, (String) notice[3]);
            item.performClick();
            Intent detail = shadowOf(inbox).getNextStartedActivity();
            assertEquals(((Class) notice[4]).getName(), detail.getComponent().getClassName());
            // The VIP row has no extra key, so only the detail screen's class is checked.
            if (notice[5] != null) assertEquals(notice[6], detail.getStringExtra((String) notice[5]));
            // Clicking an item hides its unread dot, which is what lets Home's badge clear
            // afterwards.
            assertEquals(View.INVISIBLE, item.findViewById(R.id.notice_read_view).getVisibility());
        }
        //都已读，首页角标消失
        home.pause().resume();
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void littleSecretaryRemindsOfTomorrowsEventsOnceAtLogin() throws Exception {
        //启动时的登录已完成（好友的消息收到了）
        server.chat().push(me.id, ChatPeer.text(friend, me, "在吗"));
        // The friend's message being stored proves the first login to the chat server is done
        // before the events are created.
        waitUntil("the friend's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEChatMsgDao().count() == 1;
            }
        });
        // tomorrow is the time from now to noon the next day; run at 09:00 it is 27 hours,
        // 97,200,000 ms.
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long tomorrow = noon.getTimeInMillis() - System.currentTimeMillis();
        //我发起的邀约、被选中的约战、报上名的课程明天开始；好友的另一个邀约我没参加，我的另一个邀约在后天
        ServerStore.Invitation mine = EventFixtures.invitation(server.store(), me, "篮球", "14", tomorrow);
        // Adding the user to winners marks them as chosen for the friend's live-sports event.
        EventFixtures.liveSports(server.store(), friend, "足球", "15", tomorrow).winners.add(me.id);
        EventFixtures.invitation(server.store(), friend, "网球", "12", tomorrow);
        // One day later than the others (24 × 60 minutes), so it falls outside the next-day
        // reminders.
        EventFixtures.invitation(server.store(), me, "羽毛球", "13", tomorrow + 24 * 60 * EventFixtures.MINUTE);
        ServerStore.Course course = new ServerStore.Course();
        course.info.put("coachSourceId", "cs1");
        course.info.put("user_id", friend.id);
        course.info.put("csName", "篮球入门");
        course.info.put("csServiceTime", EventFixtures.time(tomorrow));
        // The user is among the course's winners, so it counts as a course they signed up for.
        course.winners.add(me.id);
        server.store().courses.put("cs1", course);
        //连接断了；聊天服务再次启动时重新登录聊天服务器
        TestBackend.endChat();
        // Start id 2 on the existing controller repeats onStartCommand in the running instance,
        // which reconnects and logs in again.
        service.startCommand(0, 2);
        waitUntil("three reminders", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Type 32 marks a reminder; three are expected: the user's own invitation, the
                // chosen live sport and the course.
                return session.getEChatMsgDao().queryBuilder().where(EChatMsgDao.Properties.Type.eq(32)).count() == 3;
            }
        });
        MessageNoticeCheckActivity activity = open(MessageNoticeCheckActivity.class, home.get(), R.id.msg_check_view);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.view_pager).findViewById(R.id.recycle_view);
        waitUntil("the secretary row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: the friend's conversation and the secretary.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        row(list, R.id.name_view, "小秘书").performClick();
        // The inbox is built from the intent the secretary row started.
        Activity inbox = Robolectric.buildActivity(ChatLittleSecretaryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView items = (RecyclerView) inbox.findViewById(R.id.recycler_view);
        // row throws when no item shows the text, so each call asserts that reminder exists.
        row(items, R.id.tv_content, "您明日有一个约战竞技\u201c足球\u201d需要参加");
        row(items, R.id.tv_content, "您明日有一个教练课程\u201c篮球入门\u201d需要参加");
        row(items, R.id.tv_content, "您明日有一个同城邀约\u201c篮球\u201d需要参加").performClick();
        Intent detail = shadowOf(inbox).getNextStartedActivity();
        assertEquals(InvitationDetailInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The reminder's detail points to the user's own invitation, not the friend's.
        assertEquals(mine.id, detail.getStringExtra("city_id"));

        //好友（约战与邀约的发起人、课程的教练）：第一次登录收到三条提醒，再登录不再提醒
        ChatPeer friendApp = new ChatPeer(server, friend.id, friend.token);
        // The friend, as organizer of the sport and invitation and as the course's coach, takes
        // three type-32 messages on its first login.
        for (int i = 0; i < 3; i++) friendApp.next(32);
        friendApp.close();
        // A second login by the friend sends a type-5 message and waits for the type-5 reply; an
        // empty received buffer after that is taken as no repeat reminders.
        friendApp = new ChatPeer(server, friend.id, friend.token);
        Map<String, Object> ping = new LinkedHashMap<>();
        ping.put("type", 5);
        friendApp.send(ping);
        friendApp.next(5);
        assertTrue(friendApp.received.isEmpty());
        friendApp.close();
    }

    @Test
    public void collectionsOpenAndDelete() throws Exception {
        // A 25-line text, so the whole text has to be opened in its own screen.
        StringBuilder longText = new StringBuilder("第1行");
        for (int i = 2; i <= 25; i++) longText.append("\n第").append(i).append("行");
        // Types used here: "1" with text only, "3" with a title, link and picture, "2" with an
        // image path.
        Map<String, String> text = collection("1", longText.toString(), "", "");
        Map<String, String> link = collection("3", "发球技巧", "/RichText/2.html", "/upload/img/link.jpg");
        Map<String, String> image = collection("2", "", "/upload/c.png", "");
        MessageNoticeCheckActivity activity = open(MessageNoticeCheckActivity.class, home.get(), R.id.msg_check_view);
        activity.findViewById(R.id.menu_collection_view).performClick();
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // Page 1 of the pager holds the collections list.
        final RecyclerView list = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycle_view);
        waitUntil("the collections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        //新的在前：图片、链接、文字
        list.getChildAt(0).findViewById(R.id.thumb_view).performClick();
        // The newest collection is first, so child 0 is the image and its thumbnail opens the
        // gallery with that path.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("/upload/c.png", gallery.getStringArrayListExtra("urls").get(0));
        list.getChildAt(1).findViewById(R.id.link_container_view).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/RichText/2.html", web.getStringExtra("url"));
        list.getChildAt(2).findViewById(R.id.text_msg_view).performClick();
        Intent whole = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleTextViewActivity.class.getName(), whole.getComponent().getClassName());
        // The full 25-line text is passed, not the shortened preview.
        assertEquals(longText.toString(), whole.getStringExtra("text"));

        // Deleting the image, the first item, succeeds and removes its map from the server store.
        delete(list.getChildAt(0));
        TestBackend.waitForToast("收藏删除成功");
        assertFalse(server.store().collections.contains(image));
        //在别处已删掉的收藏
        server.store().collections.remove(link);
        // The link is now first but already gone from the server, so deletion fails and only the
        // text item remains, size 1.
        delete(list.getChildAt(0));
        TestBackend.waitForToast("收藏删除失败");
        assertEquals(1, server.store().collections.size());
    }

    /**
     * A long click opens the dialog; clicking its first list item confirms deletion.
     */
    private static void delete(View item) {
        item.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
    }

    //我的收藏（其他页面经 Collect_insert 存下的），收藏的是好友的内容
    private Map<String, String> collection(String type, String title, String url, String img) {
        // Each row gets a new id and the current time and is added directly to the server store;
        // the returned map is used later to remove or look it up by equality.
        Map<String, String> item = new LinkedHashMap<>();
        item.put("collect_id", server.store().newId());
        item.put("user_id", me.id);
        item.put("title", title);
        item.put("type", type);
        item.put("set_id", friend.id);
        item.put("img", img);
        item.put("url", url);
        item.put("date", ServerStore.now());
        server.store().collections.add(item);
        return item;
    }

    private Map<String, Object> notice(int type, Object... fields) {
        // Common fields come from the friend; the varargs are key/value pairs, so notice(14,
        // "status", 1, "record_id", "inv1") adds status=1 and record_id=inv1. An odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", type);
        notice.put("user_id", friend.id);
        notice.put("user_nickname", friend.nickname());
        notice.put("user_img", "/upload/f.png");
        notice.put("send_time", ServerStore.now());
        for (int i = 0; i < fields.length; i += 2) {
            notice.put((String) fields[i], fields[i + 1]);
        }
        return notice;
    }

    //列表中某个文字视图显示 text 的那一行（逐行滚动到可见）
    private static View row(RecyclerView list, int textId, String text) {
        // Checks adapter positions in order and returns the first match; idling after each scroll
        // lays out the view holder so findViewHolderForAdapterPosition can find it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            TextView view = (TextView) item.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) return item;
        }
        // No position shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /**
     * A touch-down on the search view opens the search box; setting the key filters the list, and
     * the helper waits until the adapter holds count rows.
     */
    private void search(MessageNoticeCheckActivity activity, final RecyclerView list, String key, final int count) throws Exception {
        activity.findViewById(R.id.open_search_view).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        ((EditText) activity.findViewById(R.id.search_edit_view)).setText(key);
        waitUntil("search for " + key, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /**
     * Clicks viewId on the source activity, checks the started intent targets screen, builds that
     * activity from the intent and idles so its first loads run.
     */
    static <T extends Activity> T open(Class<T> screen, Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * Short form of TestBackend.waitUntil for the anonymous conditions above.
     */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        TestBackend.waitUntil(what, condition);
    }

    /**
     * Creates a server user with password "secret", a token formed from the phone number, the
     * given nickname and first ball "10".
     */
    private ServerStore.User user(String phone, String nickname) {
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_FirstBall", "10");
        return user;
    }

}
