/*
 * Tests the contacts hub reached from the home screen. Each test starts from the same server data:
 * four users, me already friends with one, and a pair of one-way relations between me and the
 * pending user carrying a message. openHub signs in as me, waits for home to load the contacts,
 * taps its contacts entry and builds the hub from the started intent. page and list then pick out
 * fragments and force their RecyclerView to lay out so there are rows to click. The tests cover
 * the friend list and request tabs, accepting a request pushed over the chat socket, and inviting
 * phone contacts by request or by SMS through a fake address book.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.PeopleFixture;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsgDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EContactDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactListFragment;
import com.teltalia.circle.ballgamecircle.ui.contacts.FriendshipRequestFragment;
import com.teltalia.circle.ballgamecircle.ui.contacts.PhoneContactsFragment;
import com.teltalia.circle.ballgamecircle.ui.detail.UserDetailInfoActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactRelationshipCheckActivityTest {
    BallCircleServer server;
    DaoSession session;
    ServerStore.User me, friend, pending, requester;
    ServiceController<SocketChatService> service;

    //通讯录（设备的联系人数据库）的替身：测试给出的姓名与号码
    public static class AddressBook extends ContentProvider {
        /**
         * Three rows: two numbers in formatted international form and one too short. The tests
         * expect the second to reach the server as 13900000009 and the third to be refused.
         */
        static final String[][] PEOPLE = {{"老王", "+86 138-0000-0002"}, {"小李", "+86 139 0000 0009"}, {"错号", "12345"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The columns follow whatever projection the app asks for. Each row puts the name
            // first, null second and the number third, so a projection with a different column
            // count makes addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] person : PEOPLE) {
                cursor.addRow(new Object[]{person[0], null, person[1]});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = PeopleFixture.user(server, "13800000001", "我");
        friend = PeopleFixture.user(server, "13800000002", "老王");
        pending = PeopleFixture.user(server, "13800000003", "阿强");
        requester = PeopleFixture.user(server, "13800000004", "小张");
        server.store().befriend(me.id, friend.id);
        // Relations have a direction: the pending user has one row each way, and only the row from
        // the pending user to me carries a message.
        server.store().setRelation(me.id, pending.id, 2, null);
        server.store().setRelation(pending.id, me.id, 1, "约球吗");
    }

    //从首页的“通讯录”进入
    private ContactRelationshipCheckActivity openHub() throws Exception {
        service = TestBackend.login(me);
        session = TestBackend.session();
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // A stored contact row shows that home has finished its load before its button is pressed.
        TestBackend.waitUntil("contacts loaded", () -> session.getEContactDao().count() > 0);
        home.findViewById(R.id.info_check_view).performClick();
        Intent hub = TestBackend.nextStarted(home);
        assertEquals(ContactRelationshipCheckActivity.class.getName(), hub.getComponent().getClassName());
        return Robolectric.buildActivity(ContactRelationshipCheckActivity.class, hub).setup().get();
    }

    /**
     * Returns the index-th fragment of the given kind, in attach order. found counts only the
     * matching fragments, so index 1 is the second request page; if there are too few, it throws
     * AssertionError.
     */
    private static <T extends Fragment> T page(ContactRelationshipCheckActivity hub, Class<T> kind, int index) {
        int found = 0;
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(fragment) && found++ == index) return kind.cast(fragment);
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    private static RecyclerView list(Fragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycle_view);
        // Measuring and laying out at 480x1600 makes the RecyclerView bind its rows, so getChildAt
        // has rows to return.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }

    @Test
    public void hubShowsFriendsSentAndReceivedRequests() throws Exception {
        // Adds a row from me to the requester, carrying the text the received tab is expected to
        // show.
        server.store().setRelation(me.id, requester.id, 1, "一起打球");
        ContactRelationshipCheckActivity hub = openHub();
        ListView friends = (ListView) page(hub, ContactListFragment.class, 0).getView().findViewById(R.id.indexable_list_view);
        TestBackend.waitUntil("friends listed", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        // Of the two rows, takes whichever carries the friend's uid, whatever the order.
        int row = ((EContact) friends.getAdapter().getItem(0)).getUid().equals(friend.id) ? 0 : 1;
        // getView builds a new row outside the ListView, which is enough to fire its click
        // listener.
        friends.getAdapter().getView(row, null, friends).findViewById(R.id.item_content_view).performClick();
        Intent profile = TestBackend.nextStarted(hub);
        assertEquals(UserDetailInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(friend.id, profile.getStringExtra("uid"));

        hub.findViewById(R.id.menu_friendship_pending_view).performClick();
        // The sent-requests page is the first FriendshipRequestFragment and the received page is
        // the second.
        RecyclerView sent = list(page(hub, FriendshipRequestFragment.class, 0));
        assertEquals(1, sent.getAdapter().getItemCount());
        assertEquals("阿强", ((TextView) sent.getChildAt(0).findViewById(R.id.user_name_view)).getText().toString());
        hub.findViewById(R.id.menu_friendship_request_view).performClick();
        RecyclerView received = list(page(hub, FriendshipRequestFragment.class, 1));
        assertEquals("一起打球", ((TextView) received.getChildAt(0).findViewById(R.id.user_msg_view)).getText().toString());
        assertTrue(hub.findViewById(R.id.menu_friendship_request_view).isSelected());
    }

    @Test
    public void acceptingARequestMakesBothFriendsAndGreets() throws Exception {
        //对方的应用发来好友申请（服务器推 TCP 11，等我上线后补发）
        RestManager.getOnlineHandler().sendFriendshipRequest("AddFriendByInfoUserId", requester.id, me.id, "一起打球", 3, requester.token)
                .toBlocking().single();
        // The requester's socket connects first so it is already listening for the relation notice
        // and greeting later on.
        PeopleFixture.Peer requesterApp = new PeopleFixture.Peer(server, requester);
        ContactRelationshipCheckActivity hub = openHub();
        TestBackend.connect(service);
        //网络换过一次，聊天服务重新连上
        TestBackend.endChat();
        TestBackend.reconnect(service);
        // After the reconnect, exactly one friend message must be stored locally: the request
        // pushed while me was offline.
        TestBackend.waitUntil("the request notice", () -> session.getEFriendMsgDao().count() == 1);
        hub.findViewById(R.id.menu_friendship_request_view).performClick();
        FriendshipRequestFragment requests = page(hub, FriendshipRequestFragment.class, 1);
        TestBackend.waitUntil("the request listed", () -> list(requests).getAdapter().getItemCount() == 1);

        list(requests).getChildAt(0).findViewById(R.id.action_view).performClick();
        // Waits for the requester-to-me relation to reach state 3, then checks that the reverse
        // relation has state 3 as well.
        TestBackend.waitUntil("friends on the server", () -> server.store().relation(requester.id, me.id).state == 3);
        assertEquals(3, server.store().relation(me.id, requester.id).state);
        //对方收到关系通知（刷新通讯录）和我的应用发出的招呼
        requesterApp.waitFor("\"type\":11");
        requesterApp.waitFor("我们已经是好友了，开始聊天吧");
        TestBackend.waitUntil("contacts refreshed", () -> session.getEContactDao().queryBuilder()
                .where(EContactDao.Properties.Uid.eq(requester.id), EContactDao.Properties.Ship_status.eq(3)).count() == 1);
        // Exactly one chat message addressed to the requester is stored locally, which is the
        // greeting.
        assertEquals(1, session.getEChatMsgDao().queryBuilder().where(EChatMsgDao.Properties.Received_id.eq(requester.id)).count());
        // Destroys the service at the end of the test; reset's endChat still closes any socket
        // left open.
        service.destroy();
    }

    @Test
    public void phoneContactsGetARequestOrAnSms() throws Exception {
        // Drops the relations set up for every test, so no user starts with a friendship or a
        // request.
        server.store().relations.clear();
        // Puts the fake address book under the contacts authority, so the app's contact queries
        // reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // The friend's app connects before the request is sent so it can receive the message text.
        PeopleFixture.Peer friendApp = new PeopleFixture.Peer(server, friend);
        ContactRelationshipCheckActivity hub = openHub();
        hub.findViewById(R.id.menu_phone_contacts_view).performClick();
        PhoneContactsFragment fragment = page(hub, PhoneContactsFragment.class, 0);
        TestBackend.waitUntil("phone contacts", () -> list(fragment).getAdapter().getItemCount() == 3);
        RecyclerView contacts = list(fragment);

        //已注册的：打招呼
        contacts.getChildAt(0).findViewById(R.id.action_view).performClick();
        // For a registered contact, the action opens an AlertDialog with a message field.
        AlertDialog hello = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) hello.findViewById(R.id.editText)).setText("我是你邻居");
        hello.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestBackend.waitForToast("好友请求已发送，等待对方验证通过。");
        // The typed text is stored on the relation from the friend to me.
        assertEquals("我是你邻居", server.store().relation(friend.id, me.id).text);
        friendApp.waitFor("我是你邻居");

        //未注册的：短信邀请；号码不对的：错误提示
        contacts.getChildAt(1).findViewById(R.id.action_view).performClick();
        TestBackend.waitForToast("好友请求已通过短信发送至对方手机");
        // The formatted number "+86 139 0000 0009" arrives as the bare 13900000009.
        assertEquals("13900000009", server.store().sms.last().phone);
        assertTrue(server.store().sms.last().message.contains("我邀请您加入以球会友"));
        contacts.getChildAt(2).findViewById(R.id.action_view).performClick();
        TestBackend.waitForToast("手机号格式不正确，无法正常发送短信。");
        // Only one SMS is recorded, because the invalid number sent none.
        assertEquals(1, server.store().sms.sent.size());
    }
}
