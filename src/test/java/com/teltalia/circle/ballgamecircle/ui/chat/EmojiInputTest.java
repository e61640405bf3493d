/*
 * Tests the chat page's emoji panel against the in-process test server: a classic emoji is typed
 * into the message box, while the GIF pack either prompts a user without VIP to open the VIP page
 * or sends a GIF message. setUp seeds two befriended server users and the local account and
 * contact rows. Every test then calls openChat, which starts the chat service, binds the page to
 * it and opens the panel, and clickFirstEmoji taps the first icon of the page on screen. tearDown
 * destroys the service stored by openChat, so each test has to go through openChat.
 */
package com.teltalia.circle.ballgamecircle.ui.chat;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiInputTest {
    BallCircleServer server;
    DaoSession session;
    ServerStore.User me, friend;
    ServiceController<SocketChatService> service;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = server.store().addUser("13800000701", ServerStore.md5("secret"));
        me.token = "token-701";
        friend = server.store().addUser("13800000702", ServerStore.md5("secret"));
        server.store().befriend(me.id, friend.id);
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        EContact contact = new EContact();
        contact.setUid(friend.id);
        contact.setNickname("球友");
        session.getEContactDao().insert(contact);
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void classicEmojiIsFreeGifPackAsksForVip() throws Exception {
        ChatPageActivity chat = openChat();
        clickFirstEmoji(chat);
        // A classic emoji is inserted as its string resource wrapped in square brackets, e.g.
        // resource text S becomes "[S]".
        assertEquals("[" + chat.getString(R.string.emoji_smile) + "]",
                ((EditText) chat.findViewById(R.id.text_edit_view)).getText().toString());

        // rl_git_baozi switches the panel to the GIF pack; me has no vipOverDate in this test, so
        // tapping a GIF opens a dialog instead of sending, and its positive button starts
        // VipInfoActivity.
        chat.findViewById(R.id.rl_git_baozi).performClick();
        clickFirstEmoji(chat);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(VipInfoActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vipSendsTheGifTheServerLists() throws Exception {
        // Setting vipOverDate is what turns the VIP prompt of the other test into an actual send.
        me.vipOverDate = "100";
        Map<String, String> gif = new LinkedHashMap<>();
        gif.put("chinese_name", "包子傲娇");
        gif.put("english_url", "/upload/gif/baozi_aojiao.gif");
        gif.put("gif_type", "1");
        server.store().gifs.add(gif);
        final ChatPageActivity chat = openChat();
        chat.findViewById(R.id.rl_git_baozi).performClick();
        clickFirstEmoji(chat);
        // The message row is saved asynchronously, so the test waits for exactly one row, which
        // makes loadAll().get(0) the GIF message.
        TestBackend.waitUntil("the GIF message sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEChatMsgDao().count() == 1;
            }
        });
        EChatMsg sent = session.getEChatMsgDao().loadAll().get(0);
        assertEquals(8, (int) sent.getInfo_type());
        assertEquals("/upload/gif/baozi_aojiao.gif", sent.getImg_url());
        assertEquals(friend.id, sent.getReceived_id());
    }

    //聊天服务已启动并连上聊天服务器，聊天页绑定它；打开与好友的聊天页和表情面板
    private ChatPageActivity openChat() throws Exception {
        service = Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1).startCommand(0, 2);
        // Robolectric hands out a binder on bindService only when one is registered for the
        // component, so the started service's own onBind result is registered, and the chat page's
        // bind reaches this same service instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketChatService.class), service.get().onBind(null));
        final ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                new Intent().putExtra("uid", friend.id)).setup().get();
        //聊天页打开时向服务器查询自己是否 VIP（getVIPPage）
        final Field isVip = ChatPageActivity.class.getDeclaredField("isVip");
        isVip.setAccessible(true);
        TestBackend.waitUntil("the VIP status", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return isVip.get(chat) != null;
            }
        });
        chat.findViewById(R.id.emoji_switch_view).performClick();
        //面板在点开后 100 ms 显示
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return chat;
    }

    private static void clickFirstEmoji(ChatPageActivity chat) {
        shadowOf(getMainLooper()).idle();
        ViewPager pager = (ViewPager) chat.findViewById(R.id.emoji_input_view_pager);
        // ViewPager keeps neighbouring pages as children too, so the child whose left edge is 0 is
        // taken as the page on screen; if none is, AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                RecyclerView grid = (RecyclerView) pager.getChildAt(i).findViewById(R.id.grid_view);
                // Only the grid's first laid-out child is tapped, then the looper runs so the
                // click's effects land before the caller asserts.
                grid.getChildAt(0).findViewById(R.id.icon_view).performClick();
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no emoji page shown");
    }
}
