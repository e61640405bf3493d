/*
 * Drives the single chat page under Robolectric against an in-process test backend, checking what
 * each user action puts on the chat socket, in the local database and on screen. setUp builds a
 * server with two befriended users, stores the logged-in account and both contacts locally, starts
 * the chat service and routes bindService to its binder, so every ChatPageActivity opened later
 * talks through that one service instance. Most tests first call receiveGreeting, where a ChatPeer
 * logged in as the friend sends a message, then open the page and read what the peer gets with
 * next(1). Helpers fake results from picker screens, poll for conditions and build users, contacts
 * and gif records.
 */
package com.teltalia.circle.ballgamecircle.ui.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.teltalia.circle.ballgamecircle.ChatPeer;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.adapter.EmojiInputAdapter;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.teltalia.circle.ballgamecircle.ui.extra.ChatSelectActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatPageActivityTest {
    /**
     * Rebuilt by TestBackend.reset() before each test; its store() is changed to set up each case
     * and read back for uploaded files, relations and chat settings.
     */
    BallCircleServer server;
    /**
     * Local database session; EChatMsgDao counts are how the tests see that a sent or received
     * message was stored.
     */
    DaoSession session;
    ServerStore.User me, friend;
    /**
     * Kept so tearDown can destroy the service that setUp created and bound.
     */
    ServiceController<SocketChatService> service;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = user("13800000071", "我");
        friend = user("13800000072", "球友");
        // Both users must be friends on the server before any page opens, otherwise sends hit the
        // deleted-friend check shown in statusCheckStopsMessagesToWhoDeletedOrBlacklistedMe.
        server.store().befriend(me.id, friend.id);
        //已登录；首页写好的联系人（自己和好友）
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        session.getEContactDao().insert(contact(me));
        session.getEContactDao().insert(contact(friend));
        //启动页启动的聊天服务，网络可用时连上聊天服务器；ChatPage 绑定到这个服务
        service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Needs service.get(), so it must follow buildService; from here on a bindService call for
        // SocketChatService receives this service's binder instead of starting another one.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketChatService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // Paired with the startCommand in setUp.
        service.destroy();
    }

    @Test
    public void sendsEachKindOfMessageToTheFriend() throws Exception {
        // With a VIP date set, picking a gif sends it; gifEmojiIsForVipOnly leaves this unset and
        // gets the upsell dialog instead.
        me.vipOverDate = "100";
        // The only gif in the store, so the first cell of the gif grid is expected to send its
        // english_url.
        server.store().gifs.add(gif(RuntimeEnvironment.getApplication().getString(R.string.emoji_ok), "/upload/gif/ok.gif"));
        // The third user is only a local contact, not a friend on the server; here it serves as
        // the postcard subject, not a chat partner.
        ServerStore.User third = user("13800000073", "老张");
        session.getEContactDao().insert(contact(third));
        // The greeting arrives before the page opens, so the list starts with exactly one row.
        ChatPeer peer = receiveGreeting();
        final ChatPageActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.text_edit_view)).setText("一起打球吧");
        activity.findViewById(R.id.text_send_view).performClick();
        // Each send is read from the friend's peer socket in order, so the assertions also check
        // that one action produces one message.
        JsonObject text = peer.next(1);
        assertEquals(2, text.get("info_type").getAsInt());
        assertEquals("一起打球吧", text.get("info_text").getAsString());
        assertEquals(me.id, text.get("send_id").getAsString());

        //图片：相册选图后上传
        File photo = TestBackend.photo();
        activity.findViewById(R.id.send_image_choose_view).performClick();
        // returnResult first asserts the click started the gallery picker, then hands back one
        // path as if the user chose it.
        returnResult(activity, LocalImageChooseActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        JsonObject image = peer.next(1);
        assertEquals(3, image.get("info_type").getAsInt());
        // The image is uploaded before it is sent; img_url must be a key of the server's uploaded
        // files.
        assertTrue(server.store().files.containsKey(image.get("img_url").getAsString()));

        activity.findViewById(R.id.send_location_view).performClick();
        // Location comes back as a name plus a "lng,lat" string.
        returnResult(activity, WatchLocationActivity.class, new Intent().putExtra("name", "体育中心").putExtra("latlng", "121.5,31.2"));
        JsonObject location = peer.next(1);
        assertEquals(5, location.get("info_type").getAsInt());
        // The message text is latlng followed by the name: "121.5,31.2" + "," + "体育中心".
        assertEquals("121.5,31.2,体育中心", location.get("info_text").getAsString());

        activity.findViewById(R.id.send_postcard_view).performClick();
        // The contact picker returns only a uid; the card name asserted below comes from the local
        // contact row inserted for the third user.
        returnResult(activity, ContactsListActivity.class, new Intent().putExtra("uid", third.id));
        JsonObject postcard = peer.next(1);
        assertEquals(7, postcard.get("info_type").getAsInt());
        assertEquals(third.id, postcard.get("card_id").getAsString());
        assertEquals("老张", postcard.get("card_name").getAsString());

        //语音：按住说话 1 秒多；麦克风录下的内容由测试放进录音文件
        byte[] mp3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
        // The bytes are written into the page's temp recording file before recording starts, so
        // the uploaded voice file can be compared byte for byte.
        try (FileOutputStream out = new FileOutputStream(activity.tempFile)) {
            out.write(mp3);
        }
        // Switching to audio input is what shows the hold-to-talk view.
        activity.findViewById(R.id.audio_switch_view).performClick();
        View record = activity.findViewById(R.id.audio_record_view);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        final long pressed = System.currentTimeMillis();
        // Real time, not looper time, is polled: the hold must last over 1200 ms so that
        // voice_duration rounds to at least 1.
        waitUntil("a recording of over a second", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() - pressed > 1200;
            }
        });
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        JsonObject voice = peer.next(1);
        assertEquals(4, voice.get("info_type").getAsInt());
        assertTrue(voice.get("voice_duration").getAsInt() >= 1);
        // The uploaded voice file must hold exactly the bytes written above.
        assertArrayEquals(mp3, server.store().files.get(voice.get("voice_url").getAsString()));
        assertTrue(voice.get("voice_url").getAsString().endsWith(".mp3"));

        //VIP 的动图表情
        pickGifEmoji(activity);
        JsonObject emoji = peer.next(1);
        assertEquals(8, emoji.get("info_type").getAsInt());
        assertEquals("/upload/gif/ok.gif", emoji.get("info_text").getAsString());

        //自己这边：列表和本地记录；聊天页开着时收到的回复直接显示且已读
        peer.send(ChatPeer.text(friend, me, "好的"));
        waitUntil("all messages listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Eight rows: the greeting, six sent messages (text, image, location, postcard,
                // voice, gif) and the reply; both the list and the database must reach it.
                return list.getAdapter().getItemCount() == 8 && session.getEChatMsgDao().count() == 8;
            }
        });
        // The reply that arrived with the page open is stored with read_status 0.
        assertEquals(0, (int) session.getEChatMsgDao().queryBuilder().where(EChatMsgDao.Properties.Info_text.eq("好的")).unique().getRead_status());
        peer.close();
    }

    @Test
    public void gifEmojiIsForVipOnly() throws Exception {
        server.store().gifs.add(gif(RuntimeEnvironment.getApplication().getString(R.string.emoji_ok), "/upload/gif/ok.gif"));
        // No greeting here and no VIP date on me, so the gif pick should stop at the dialog.
        ChatPageActivity activity = open();
        pickGifEmoji(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("只有VIP用户才能使用特殊表情,是否开通VIP？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the button's handler start the next activity.
        shadowOf(getMainLooper()).idle();
        assertEquals(VipInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusCheckStopsMessagesToWhoDeletedOrBlacklistedMe() throws Exception {
        ChatPageActivity activity = open();
        // Only the friend-to-me relation is flagged, so the status check run before sending must
        // look at the friend's side.
        server.store().relation(friend.id, me.id).isBlacklist = "1";
        sendText(activity, "你好");
        TestBackend.waitForToast("您已经被对方拉黑，无法发送聊天信息。");
        // Removing the relation entirely makes the same check report that the friend deleted me.
        server.store().relations.remove(server.store().relation(friend.id, me.id));
        sendText(activity, "你好");
        TestBackend.waitForToast("您已经被对方删除好友，请重新打招呼申请好友。");
        // This test has no greeting, so a count of 0 proves neither blocked send was stored.
        assertEquals(0, session.getEChatMsgDao().count());
        //检测本身失败（登录已过期）：告诉用户没发出去
        server.store().befriend(me.id, friend.id);
        me.token = "expired";
        sendText(activity, "你好");
        TestBackend.waitForToast("请求失败");
        // A failed check also keeps the message unsent and unstored.
        assertEquals(0, session.getEChatMsgDao().count());
    }

    @Test
    public void aChatReopenedForAnotherFriendSendsItsOwnImagesToThemAndListsTheirMessagesOnce() throws Exception {
        ServerStore.User third = user("13800000073", "老张");
        // The third user is a real friend this time, with its own peer connection to receive the
        // forwarded image.
        server.store().befriend(me.id, third.id);
        session.getEContactDao().insert(contact(third));
        receiveGreeting();
        ChatPeer thirdPeer = new ChatPeer(server, third.id, third.token);
        // The controller is kept because the same activity instance gets a new intent below.
        ActivityController<ChatPageActivity> controller = Robolectric.buildActivity(ChatPageActivity.class, chatWith(friend)).setup();
        shadowOf(getMainLooper()).idle();
        //聊天页开着时，从别处转发图片给老张：同一个页面收到新的 intent
        controller.newIntent(chatWith(third).putStringArrayListExtra("imgs", new ArrayList<>(Collections.singletonList("/upload/pic.png"))));
        // The image goes to the third user's peer, not to the friend the page first opened for.
        assertEquals("/upload/pic.png", thirdPeer.next(1).get("img_url").getAsString());
        thirdPeer.send(ChatPeer.text(third, me, "收到"));
        final ChatPageActivity activity = controller.get();
        waitUntil("the reply listed", () -> session.getEChatMsgDao().queryBuilder().where(EChatMsgDao.Properties.Info_text.eq("收到")).count() == 1);
        // Extra looper time lets any second insert of the reply reach the list before counting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        int listed = 0;
        // Counts rows in the page's own message list rather than the adapter, so a duplicate row
        // shows up as 2.
        for (EChatMsg msg : activity.chatMsgs) {
            listed += "收到".equals(msg.getInfo_text()) ? 1 : 0;
        }
        assertEquals(1, listed);
        thirdPeer.close();
    }

    @Test
    public void aRecordingEndedByItsTimeLimitIsSentOnceWhenTheFingerLifts() throws Exception {
        ChatPeer peer = receiveGreeting();
        ChatPageActivity activity = open();
        // Same recording setup as in sendsEachKindOfMessageToTheFriend.
        try (FileOutputStream out = new FileOutputStream(activity.tempFile)) {
            out.write(new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        }
        activity.findViewById(R.id.audio_switch_view).performClick();
        View record = activity.findViewById(R.id.audio_record_view);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        final long pressed = System.currentTimeMillis();
        waitUntil("a recording of over a second", () -> System.currentTimeMillis() - pressed > 1200);
        //60 秒到时计时器发出的松开，随后手指真的松开
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        // The second ACTION_UP on an already stopped recording must not send a second voice
        // message.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(4, peer.next(1).get("info_type").getAsInt());
        // One more second in real time and a looper idle give any late duplicate a chance to reach
        // the peer before checking it is empty.
        Thread.sleep(1000);
        shadowOf(getMainLooper()).idle();
        assertTrue(peer.received.isEmpty());
        peer.close();
    }

    @Test
    public void aPhotoTakenWhileTheChatWasRecreatedIsStillSent() throws Exception {
        // Mounted external storage is needed for the page to create the camera output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatPeer peer = receiveGreeting();
        ActivityController<ChatPageActivity> controller = Robolectric.buildActivity(ChatPageActivity.class, chatWith(friend)).setup();
        //这里没有媒体库把交给相机的文件地址换成 content 地址：打开相机时按 targetSdk 30（系统不再换）
        ApplicationInfo app = RuntimeEnvironment.getApplication().getApplicationInfo();
        int targetSdk = app.targetSdkVersion;
        app.targetSdkVersion = 30;
        controller.get().findViewById(R.id.send_photo_taken_view).performClick();
        // targetSdkVersion is restored right after the click so only opening the camera sees 30.
        app.targetSdkVersion = targetSdk;
        Intent camera = shadowOf(controller.get()).getNextStartedActivity();
        // Writes an image to the file path the camera intent asked for, standing in for the camera
        // itself.
        TestBackend.png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        //相机开着时系统回收了聊天页，回来时重建
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        // The result goes to the new instance with null data; it can only find the photo through
        // state restored from the old one.
        shadowOf(controller.get()).callOnActivityResult(controller.get().REQUEST_FOR_CAMERA_CHOOSE, Activity.RESULT_OK, null);
        JsonObject image = peer.next(1);
        assertEquals(3, image.get("info_type").getAsInt());
        assertTrue(server.store().files.containsKey(image.get("img_url").getAsString()));
        // Two stored rows: the greeting plus the photo.
        waitUntil("the photo stored", () -> session.getEChatMsgDao().count() == 2);
        peer.close();
    }

    @Test
    public void singleChatSettings() throws Exception {
        receiveGreeting();
        ChatPageActivity activity = open();
        View settings = openSettings(activity);
        // Each switch is saved on the server, and each change shows a success toast.
        settings.findViewById(R.id.toggle_group_notify_view).performClick();
        TestBackend.waitForToast("更新成功");
        // The toast is reset so the second wait cannot match the first toast.
        ShadowToast.reset();
        settings.findViewById(R.id.toggle_group_ahead_view).performClick();
        TestBackend.waitForToast("更新成功");
        // Server chat settings are keyed "me#friend"; the pinned flag also reaches the local
        // latest-message row keyed "me:friend".
        assertEquals("1", server.store().chatSettings.get(me.id + "#" + friend.id).get("isDisturbing"));
        assertEquals("1", server.store().chatSettings.get(me.id + "#" + friend.id).get("isTop"));
        assertTrue(session.getELatestChatMsgDao().load(me.id + ":" + friend.id).getIsTop() > 0);
        //再打开设置页，从服务器读到的开关状态
        settings.findViewById(R.id.back_view).performClick();
        shadowOf(getMainLooper()).idle();
        // The back button removes the settings fragment from the content container.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content));
        settings = openSettings(activity);
        // The reopened settings page loads switch states from the server, so both must show as on.
        assertTrue(((ShSwitchView) settings.findViewById(R.id.toggle_group_notify_view)).isOn());
        assertTrue(((ShSwitchView) settings.findViewById(R.id.toggle_group_ahead_view)).isOn());

        settings.findViewById(R.id.setting_report_view).performClick();
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(friend.id, report.getStringExtra("uid"));
        // The report screen receives the friend's uid and type 1 for a single chat.
        assertEquals(1, report.getIntExtra("type", 0));

        settings.findViewById(R.id.setting_group_msg_clear_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, session.getEChatMsgDao().count());
        assertEquals(0, session.getELatestChatMsgDao().count());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemCount());

        //聊天背景：相册选一张图，存到本地设置；背景在列表后面铺满聊天页
        final String bg = TestBackend.photo().getPath();
        settings.findViewById(R.id.setting_group_bg_view).performClick();
        returnResult(activity, LocalImageChooseActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(bg))));
        // The chosen background path is stored in the single local setting row.
        assertEquals(bg, session.getELocalSettingDao().loadAll().get(0).getChat_bg());
        // The background view must match the height of the content container.
        assertEquals(activity.findViewById(R.id.content).getHeight(), activity.findViewById(R.id.chat_bg_view).getHeight());
        final ImageView bgView = (ImageView) activity.findViewById(R.id.chat_bg_view);
        // The image loads after the click returns, so the test polls until a drawable is set.
        waitUntil("the chosen background drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bgView.getDrawable() != null;
            }
        });
        // The setting row is tied to this chat by the same "me:friend" id.
        assertEquals(me.id + ":" + friend.id, session.getELocalSettingDao().loadAll().get(0).getChatid());
    }

    @Test
    public void forwardsAnImageToARecentChatAndAKnowledgePostToAContact() throws Exception {
        // The greeting puts the friend in the recent chats list that ChatSelectActivity shows.
        ChatPeer peer = receiveGreeting();
        Intent forward = new Intent(RuntimeEnvironment.getApplication(), ChatSelectActivity.class).putExtra("url", "/upload/pic.png");
        ChatSelectActivity select = Robolectric.buildActivity(ChatSelectActivity.class, forward).setup().get();
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) select.findViewById(R.id.recycle_view)).getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要将此图片发送给球友吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The chat page is built from the intent the select screen started, so the forwarded image
        // travels in that intent.
        Robolectric.buildActivity(ChatPageActivity.class, shadowOf(select).getNextStartedActivity()).setup();
        JsonObject image = peer.next(1);
        assertEquals(3, image.get("info_type").getAsInt());
        assertEquals("/upload/pic.png", image.get("img_url").getAsString());
        //发出后（延迟 50 ms）才存进本地记录，之后打开的聊天页从那里读
        waitUntil("the image stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows: the greeting plus the forwarded image.
                return session.getEChatMsgDao().count() == 2;
            }
        });

        // A knowledge post is forwarded with its page url, cover image and title.
        forward = new Intent(RuntimeEnvironment.getApplication(), ChatSelectActivity.class).putExtra("knowledge", true)
                .putExtra("url", "/RichText/3.html").putExtra("imgUrl", "/upload/k.png").putExtra("title", "发球技巧");
        select = Robolectric.buildActivity(ChatSelectActivity.class, forward).setup().get();
        select.findViewById(R.id.rl_friend).performClick();
        // Choosing a contact instead of a recent chat goes through the contact picker and returns
        // the friend's uid.
        returnResult(select, ContactsListActivity.class, new Intent().putExtra("uid", friend.id));
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        JsonObject knowledge = peer.next(1);
        // Knowledge posts go out as type 6 with page_url and info_title.
        assertEquals(6, knowledge.get("info_type").getAsInt());
        assertEquals("/RichText/3.html", knowledge.get("page_url").getAsString());
        assertEquals("发球技巧", knowledge.get("info_title").getAsString());
        peer.close();
        //点开聊天里的知识贴
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recycle_view);
        waitUntil("the knowledge post listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows: greeting, forwarded image, knowledge post.
                return list.getAdapter().getItemCount() == 3;
            }
        });
        // Scrolling makes sure the third row has a bound view holder before it is clicked.
        list.scrollToPosition(2);
        shadowOf(getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.postcard_container_view).performClick();
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Tapping the post opens the web view at RestManager.BASE_URL plus the relative page url.
        assertEquals(RestManager.BASE_URL + "/RichText/3.html", web.getStringExtra("url"));
    }

    //好友的 App 先发来一句（收到即说明本 App 已连上聊天服务器）
    private ChatPeer receiveGreeting() throws Exception {
        // Waits until the greeting is stored locally, so it returns only once the app's chat
        // connection has delivered one message; the returned peer then reads what the page sends.
        ChatPeer peer = new ChatPeer(server, friend.id, friend.token);
        peer.send(ChatPeer.text(friend, me, "在吗"));
        waitUntil("the friend's message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEChatMsgDao().count() == 1;
            }
        });
        return peer;
    }

    private static View openSettings(ChatPageActivity activity) throws Exception {
        // Settings open as a fragment in the content container; the test waits until its loading
        // view is gone, meaning the server state has been loaded.
        activity.findViewById(R.id.menu_setting_view).performClick();
        shadowOf(getMainLooper()).idle();
        final View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        waitUntil("the settings", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        return settings;
    }

    private ChatPageActivity open() {
        // Opens a chat with the friend and idles once so start-up work posted to the main looper
        // has run.
        ChatPageActivity activity = Robolectric.buildActivity(ChatPageActivity.class, chatWith(friend)).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private Intent chatWith(ServerStore.User target) {
        // The page gets the peer's uid, a single-chat flag and the MD5 of my phone, built with the
        // same ServerStore.md5 the server uses.
        return new Intent(RuntimeEnvironment.getApplication(), ChatPageActivity.class)
                .putExtra("uid", target.id).putExtra("is_group", false).putExtra("userPhone", ServerStore.md5(me.phone));
    }

    private static void pickGifEmoji(ChatPageActivity activity) {
        // Each tap is followed by 200 ms of looper time so the emoji panel and the gif page can
        // finish switching before the next lookup.
        activity.findViewById(R.id.emoji_switch_view).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.findViewById(R.id.rl_git_emoji).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        EmojiInputAdapter pages = (EmojiInputAdapter) ((android.support.v4.view.ViewPager) activity.findViewById(R.id.emoji_input_view_pager)).getAdapter();
        RecyclerView grid = (RecyclerView) pages.getCurrentFragment().getView().findViewById(R.id.grid_view);
        // Clicks the first icon of the visible gif page; the calling test puts one gif in the
        // store.
        grid.getChildAt(0).findViewById(R.id.icon_view).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Types text and presses send, leaving any wait to the caller.
     */
    private static void sendText(ChatPageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.text_edit_view)).setText(text);
        activity.findViewById(R.id.text_send_view).performClick();
    }

    private static void returnResult(Activity activity, Class<? extends Activity> screen, Intent result) {
        // Fails if the last action did not start the expected screen, then delivers RESULT_OK with
        // the given data back to the caller.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /**
     * Forwards to TestBackend.waitUntil.
     */
    private static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        TestBackend.waitUntil(what, condition);
    }

    private ServerStore.User user(String phone, String nickname) {
        // Every user gets the same password hash and a token built from its phone, e.g.
        // "token13800000072", which the chat peer and the local account both use.
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        return user;
    }

    /**
     * Builds the local contact row from the server user's id, nickname and ball account, with
     * ship_status 3.
     */
    static EContact contact(ServerStore.User user) {
        EContact contact = new EContact();
        contact.setUid(user.id);
        contact.setNickname(user.nickname());
        contact.setBall_account(user.ballFriendNum);
        contact.setShip_status(3);
        return contact;
    }


    /**
     * Builds one gif record in the field layout the server store keeps; insertion order is kept
     * and the current time goes into date.
     */
    private static Map<String, String> gif(String name, String url) {
        Map<String, String> gif = new LinkedHashMap<>();
        gif.put("chinese_name", name);
        gif.put("english_url", url);
        gif.put("type", "1");
        gif.put("gif_type", "1");
        gif.put("date", ServerStore.now());
        gif.put("w_id", "1");
        return gif;
    }
}
