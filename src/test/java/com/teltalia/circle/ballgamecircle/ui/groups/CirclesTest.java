/*
 * Runs the circle (group) screens end to end under Robolectric against an in-process test server.
 * Each test seeds users and circles into the server's ServerStore and rows into the local
 * DaoSession, opens activities with intents, clicks views, and answers started-for-result
 * activities through ShadowActivity.receiveResult. It then checks both the UI text and the
 * server's shared objects. setUp resets the backend and logs in the user 我 with an account row and
 * that user's own contact row. Tests that need live chat call connectChat, and other users' apps
 * are played by raw sockets (peer, send, received) and HTTP form posts (post). Results are polled
 * with waitUntil rather than read straight after a click.
 */
package com.teltalia.circle.ballgamecircle.ui.groups;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.QRInfoBody;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.module.BallGameCircleActivity;
import com.teltalia.circle.ballgamecircle.ui.module.CircleListFragment;
import com.teltalia.circle.ballgamecircle.util.twodimensioncode.result.AddGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.TestBackend.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 圈子（小组）：推荐与我的圈子、建圈、圈子主页与申请、组长管理、圈子设置、扫码入圈、群聊、入群申请与组长变更通知
 */
@RunWith(RobolectricTestRunner.class)
public class CirclesTest {
    /**
     * Base64 text of the image bytes used wherever a test needs a picture: the circle background
     * served from store.files, the file handed back by the gallery, and the crop output written in
     * pickAndCrop.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    BallCircleServer server;
    ServerStore store;
    DaoSession session;
    ServerStore.User me;
    ServiceController<SocketChatService> chatService;
    /**
     * Set only by connectChat. The service controller is created in every setUp but connected only
     * in some tests, so tearDown uses this flag to decide whether to destroy it.
     */
    boolean chatStarted;
    /**
     * Every socket opened by peer is recorded here so tearDown can close it, even when a test
     * fails partway through.
     */
    final List<Socket> peers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // reset hands back the server for this test, and store is read from that server so circles
        // and users added below land in the same instance the app talks to.
        server = TestBackend.reset();
        store = server.store();
        session = TestBackend.session();
        me = user("我");
        me.info.put("user_FirstBall", "14"); //资料完整，首页不会转去账号设置
        //已登录：账号与自己的联系人行（首页写入），聊天服务读取账号
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        contact(me);
        // The service is only created here. connectChat connects it later in the tests that use
        // chat.
        chatService = Robolectric.buildService(SocketChatService.class).create();
    }

    @After
    public void tearDown() throws Exception {
        // The guard skips destroy for tests that never connected chat.
        if (chatStarted) chatService.destroy();
        for (Socket peer : peers) peer.close();
    }

    @Test
    public void browseRecommendedAndMyCircles() throws Exception {
        ServerStore.User other = user("乙");
        ServerStore.Circle szBasket = circle("深圳篮球", other, "14", "中国 广东省 深圳市", me);
        circle("上海足球", other, "15", "中国 上海市 上海市");
        ServerStore.Circle szFoot = circle("深圳足球", me, "15", "中国 广东省 深圳市");
        localCircle(szBasket);
        localCircle(szFoot);
        //上次保存的筛选（EFilterSetting 类型 3）：按人数，深圳
        EFilterSetting saved = new EFilterSetting();
        saved.setUid(me.id);
        saved.setFilter_type("3");
        saved.setSearch_filter_option("0,1,2|中国 广东省 深圳市");
        session.getEFilterSettingDao().insert(saved);

        BallGameCircleActivity activity = Robolectric.buildActivity(BallGameCircleActivity.class).setup().get();
        // circleList tells the two CircleListFragment tabs apart by their search bar. Only the
        // my-circles tab shows it.
        View mineTab = circleList(activity, true);
        RecyclerView recommended = (RecyclerView) circleList(activity, false).findViewById(R.id.recycler_view);
        RecyclerView mine = (RecyclerView) mineTab.findViewById(R.id.recycler_view);
        // The saved Shenzhen filter is applied to the server's recommendations, so the Shanghai
        // circle is absent. The wait passes only when the list equals exactly this order.
        waitUntil("recommended", () -> names(recommended).equals(Arrays.asList("深圳篮球", "深圳足球")));
        //我的圈子（本地）：搜索，点开
        assertEquals(Arrays.asList("深圳足球", "深圳篮球"), names(mine));
        ((EditText) mineTab.findViewById(R.id.search_edit_view)).setText("篮球");
        waitUntil("search", () -> names(mine).equals(Collections.singletonList("深圳篮球")));
        // item binds a fresh holder for position 0, which after the search is the single hit 深圳篮球.
        // The click runs the listener set during bind, and the started intent carries that
        // circle's id as "gid".
        item(mine, 0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupMainPageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(szBasket.g_id, open.getStringExtra("gid"));

        // The football tab narrows recommendations to ball type 15 within the saved area, which
        // leaves only 深圳足球.
        activity.findViewById(R.id.football_view).performClick();
        waitUntil("football", () -> names(recommended).equals(Collections.singletonList("深圳足球")));
        //筛选页：改为全国（仍按人数）
        activity.findViewById(R.id.menu_circle_create_view).performClick();
        // The filter entry lives in a popup menu, reached through the latest PopupWindow that
        // Robolectric recorded.
        PopupWindow options = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        options.getContentView().findViewById(R.id.option_filter_choose).performClick();
        // Idling the main looper commits the fragment transaction, so the filter fragment is in
        // R.id.content before it is looked up.
        shadowOf(getMainLooper()).idle();
        View filter = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        filter.findViewById(R.id.filter_as_country_view).performClick();
        filter.findViewById(R.id.menu_confirm_view).performClick();
        waitUntil("all football", () -> names(recommended).equals(Arrays.asList("深圳足球", "上海足球")));
        // The same EFilterSetting row (same id) is rewritten on confirm. It goes from "0,1,2|中国
        // 广东省 深圳市" to "0,1", with no area part after the bar.
        assertEquals("0,1", session.getEFilterSettingDao().load(saved.getId()).getSearch_filter_option());
    }

    @Test
    public void createCircle() throws Exception {
        ServerStore.User friend = user("乙");
        // The server friendship lets the home page's contact load bring the friend in. The test
        // waits for this as a second EContact row beside my own.
        store.befriend(me.id, friend.id);
        // The friend's socket is opened before the circle exists, so the group message pushed to
        // members can be read from it at the end.
        Socket peer = peer(friend);
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        connectChat();
        //首页载入好友、地区表，并在 refresh_groups 时重新载入我的圈子
        Robolectric.buildActivity(HomePageActivity.class).setup();
        // A count of 2 means my own contact plus the friend. The area table must be filled before
        // the area picker below can confirm its default.
        waitUntil("contacts and areas", () -> session.getEContactDao().count() == 2 && session.getELAreaDao().count() > 0);

        GroupCreationActivity activity = Robolectric.buildActivity(GroupCreationActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        View create = activity.findViewById(R.id.try_create_group_view);
        // Members are validated before the name. With nothing filled in, the snackbar asks for
        // members, and once members are picked the next click reports the missing name.
        create.performClick();
        waitUntil("members check", () -> snackbarShows(activity, "请选择小组成员"));
        ListAdapter members = adapter(activity.findViewById(R.id.group_members_view));
        // Position 0 of the member grid opens the member picker. Its result is answered with the
        // friend's id in a "uids" list.
        members.getView(0, null, null).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putStringArrayListExtra("uids", new ArrayList<>(Collections.singletonList(friend.id))));
        create.performClick();
        waitUntil("name check", () -> snackbarShows(activity, "请输入小组名称"));

        activity.findViewById(R.id.setting_group_name_view).performClick();
        // Name and intro are edited in separate editor activities that return their text under the
        // "result" extra.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK, new Intent().putExtra("result", "周末篮球"));
        activity.findViewById(R.id.setting_group_intro_view).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK, new Intent().putExtra("result", "每周六打球"));
        // A long click on the background starts the image picker. pickAndCrop then answers both
        // the pick request and the crop request that follows it.
        activity.findViewById(R.id.group_bg_view).performLongClick();
        pickAndCrop(activity);
        View uploading = activity.findViewById(R.id.loading_progress);
        // The progress view going GONE marks the end of the upload, which lets the later check
        // find circle.g_backimg in store.files.
        waitUntil("background uploaded", () -> uploading.getVisibility() == View.GONE);
        activity.findViewById(R.id.setting_group_kind_view).performClick();
        shadowOf(getMainLooper()).idle();
        View kinds = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // The kind at index 4 of the list is the one saved as ball type "14", as the assertion
        // after creation shows.
        item((RecyclerView) kinds.findViewById(R.id.recycle_view), 4).performClick();
        kinds.findViewById(R.id.menu_confirm_view).performClick();
        activity.findViewById(R.id.setting_group_area_view).performClick();
        shadowOf(getMainLooper()).idle();
        // The area picker is confirmed without choosing anything. The circle ends up at 中国 北京市
        // 北京市, so that is what the picker has selected by default.
        activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.menu_confirm_view).performClick();
        create.performClick();
        // The creation screen finishing is the sign that the server accepted the circle.
        waitUntil("created", activity::isFinishing);

        // The store held no circles before this test, so the first value is the one just created.
        ServerStore.Circle circle = store.circles.values().iterator().next();
        assertEquals("周末篮球", circle.g_name);
        assertEquals("每周六打球", circle.g_intro);
        assertEquals("14", circle.g_ballType);
        assertEquals("中国 北京市 北京市", circle.g_address);
        assertEquals(me.id, circle.leader_id);
        // The leader comes first in the member list, followed by the picked friend.
        assertEquals(Arrays.asList(me.id, friend.id), circle.members);
        assertTrue(store.files.containsKey(circle.g_backimg));
        //出现在我的圈子里；成员的应用收到发往新圈子的群消息
        waitUntil("mine", () -> session.getECircleDao().queryBuilder().where(ECircleDao.Properties.G_id.eq(circle.g_id)).count() == 1);
        // The peer's whole inbox is searched for a frame addressed to the new circle id and for
        // the join text.
        waitUntil("member notified", () -> received(peer).contains("\"received_id\":\"" + circle.g_id + "\"") && received(peer).contains("我加入了小组"));
    }

    @Test
    public void viewCircleAndApplyToJoin() throws Exception {
        ServerStore.User leader = user("组长");
        ServerStore.Circle circle = circle("周末篮球", leader, "14", "中国 上海市 上海市");
        circle.g_intro = "每周六打球";
        circle.g_backimg = "/upload/bg.png";
        // Serving the background path from store.files lets the ImageView get a drawable, which
        // the first wait also requires.
        store.files.put(circle.g_backimg, Base64.decode(PNG, Base64.DEFAULT));

        GroupMainPageActivity activity = open(GroupMainPageActivity.class, new Intent().putExtra("gid", circle.g_id));
        TextView action = (TextView) activity.findViewById(R.id.try_start_chat_view);
        ImageView background = (ImageView) activity.findViewById(R.id.group_bg_view);
        waitUntil("circle", () -> "申请加入".equals(action.getText().toString()) && background.getDrawable() != null);
        assertEquals("周末篮球", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        assertEquals("每周六打球", ((TextView) activity.findViewById(R.id.group_intro_view)).getText().toString());
        action.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent edit = shadow.getNextStartedActivityForResult().intent;
        // The application text goes through the shared editor, flagged with joinGroup=true.
        assertTrue(edit.getBooleanExtra("joinGroup", false));
        shadow.receiveResult(edit, RESULT_OK, new Intent().putExtra("result", "我也打篮球"));
        waitUntil("applied", () -> snackbarShows(activity, "申请已发送"));
        assertEquals("已申请", action.getText().toString());
        // Applications are keyed as circle id, "#", user id. The value is the text typed in the
        // editor.
        assertEquals("我也打篮球", store.groupApplies.get(circle.g_id + "#" + me.id));
    }

    @Test
    public void leaderAddsAndRemovesMembersAndChangesTheBackground() throws Exception {
        ServerStore.User member = user("队员"), friend = user("好友");
        store.befriend(me.id, friend.id);
        contact(friend);
        ServerStore.Circle circle = circle("周末篮球", me, "14", "中国 上海市 上海市", member);
        localCircle(circle);

        GroupMainPageActivity activity = open(GroupMainPageActivity.class, new Intent().putExtra("gid", circle.g_id));
        ShadowActivity shadow = shadowOf(activity);
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.group_members_view);
        ListAdapter members = adapter(grid);
        //我、队员、加人、减人、占位
        waitUntil("members", () -> members.getCount() == 5);
        // Position 2 comes after the two members and opens the member picker. Returning the
        // friend's id adds them on the server.
        members.getView(2, null, grid).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putStringArrayListExtra("uids", new ArrayList<>(Collections.singletonList(friend.id))));
        waitUntil("added", () -> circle.members.contains(friend.id) && snackbarShows(activity, "修改成功"));

        //加人后列表：我、队员、好友、加人、减人……；减人进入移除模式
        members.getView(4, null, grid).performClick();
        // In removal mode, tapping the portrait at position 1 (队员) asks for confirmation, which is
        // answered with the positive button.
        members.getView(1, null, grid).findViewById(R.id.member_portrait_view).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("removed", () -> !circle.members.contains(member.id));

        // For the leader, a plain click on the background starts the picker, unlike the long click
        // on the creation screen.
        activity.findViewById(R.id.group_bg_view).performClick();
        pickAndCrop(activity);
        // Read straight from the server's Circle object, since the test shares it with the server.
        waitUntil("background", () -> circle.g_backimg != null && store.files.containsKey(circle.g_backimg));
    }

    @Test
    public void circleSettingsAndQuitting() throws Exception {
        ServerStore.User leader = user("组长");
        ServerStore.Circle circle = circle("周末篮球", leader, "14", "中国 上海市 上海市", me);
        localCircle(circle);
        // A type 2 message addressed to the circle is stored locally, the same type the group chat
        // frames use, so clearing the history has a row to delete.
        EChatMsg msg = new EChatMsg();
        msg.setType(2);
        msg.setReceived_id(circle.g_id);
        session.getEChatMsgDao().insert(msg);

        GroupMainPageActivity activity = open(GroupMainPageActivity.class, new Intent().putExtra("gid", circle.g_id));
        ShadowActivity shadow = shadowOf(activity);
        //圈子资料还没返回就打开设置
        activity.findViewById(R.id.menu_setting_view).performClick();
        shadowOf(getMainLooper()).idle();
        View settings = activity.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        TextView name = (TextView) settings.findViewById(R.id.group_name_view);
        // The name is polled because the settings fragment opened before the circle data arrived.
        waitUntil("settings", () -> "周末篮球".equals(name.getText().toString()));
        settings.findViewById(R.id.setting_group_name_view).performClick();
        assertEquals("非群主不能修改群名称", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.setting_group_intro_view).performClick();
        assertEquals("非群主不能修改群介绍", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_group_self_nick_view).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK, new Intent().putExtra("result", "小明"));
        // Group nicknames use the same circle-id#user-id key as applications.
        waitUntil("nickname", () -> "小明".equals(store.groupNicknames.get(circle.g_id + "#" + me.id)) && snackbarShows(activity, "修改成功"));

        settings.findViewById(R.id.setting_group_msg_clear_view).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The local delete is checked at once, while the snackbar is polled.
        assertEquals(0, session.getEChatMsgDao().count());
        waitUntil("cleared", () -> snackbarShows(activity, "聊天记录已清空"));

        settings.findViewById(R.id.setting_report_view).performClick();
        Intent report = shadow.getNextStartedActivity();
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        // A report from circle settings carries type 2. The invitation screen's report uses 6.
        assertEquals(2, report.getIntExtra("type", 0));

        settings.findViewById(R.id.setting_group_quit_view).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitUntil("quit", activity::isFinishing);
        // Quitting removes me from the server's member list, and the page finishes.
        assertFalse(circle.members.contains(me.id));
    }

    @Test
    public void joinCircleThroughItsQrCode() throws Exception {
        ServerStore.User leader = user("组长");
        ServerStore.Circle circle = circle("周末篮球", leader, "14", "中国 上海市 上海市");
        AddGroupActivity activity = open(AddGroupActivity.class, qr(circle));
        waitUntil("circle", () -> "周末篮球".equals(((TextView) activity.findViewById(R.id.nickname_view)).getText().toString()));
        // The circle holds only its leader, which shows that addCircle puts the leader in the
        // member list.
        assertEquals("共(1)人", ((TextView) activity.findViewById(R.id.group_member_number)).getText().toString());
        activity.findViewById(R.id.btn_add_friend).performClick();
        waitUntil("joined", () -> "您已经成功加入该群".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(circle.members.contains(me.id));
        // A successful join closes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void memberCapsGiveTheAppsMessages() throws Exception {
        ServerStore.User leader = user("组长");
        ServerStore.Circle full = circle("满员圈", leader, "14", "中国 上海市 上海市");
        // fill appends generated ids until the list holds 500 including the leader, the cap named
        // in the toast.
        fill(full, 500);
        AddGroupActivity join = open(AddGroupActivity.class, qr(full));
        waitUntil("circle", () -> "满员圈".equals(((TextView) join.findViewById(R.id.nickname_view)).getText().toString()));
        join.findViewById(R.id.btn_add_friend).performClick();
        waitUntil("full", () -> "小组人数已达500人上限".equals(ShadowToast.getTextOfLatestToast()));
        // The refused join leaves the server list unchanged.
        assertFalse(full.members.contains(me.id));

        //还差一人满员时一次拉两人
        ServerStore.User a = user("甲"), b = user("乙");
        ServerStore.Circle almost = circle("差一人", me, "14", "中国 上海市 上海市");
        fill(almost, 499);
        localCircle(almost);
        GroupMainPageActivity page = open(GroupMainPageActivity.class, new Intent().putExtra("gid", almost.g_id));
        ShadowActivity shadow = shadowOf(page);
        ViewGroup grid = (ViewGroup) page.findViewById(R.id.group_members_view);
        ListAdapter members = adapter(grid);
        // The grid reports 5 entries while the circle has 499 members.
        waitUntil("members", () -> members.getCount() == 5);
        // Position 1 opens the member picker here, and two ids are returned at once.
        members.getView(1, null, grid).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putStringArrayListExtra("uids", new ArrayList<>(Arrays.asList(a.id, b.id))));
        waitUntil("over the cap", () -> snackbarShows(page, "小组人数已达上限"));
        // Adding two members to 499 would give 501, past the 500 cap, so the whole request is
        // rejected and neither user is added.
        assertEquals(499, almost.members.size());
    }

    @Test
    public void groupChatBetweenMembers() throws Exception {
        ServerStore.User other = user("乙");
        ServerStore.Circle circle = circle("周末篮球", me, "14", "中国 上海市 上海市", other);
        localCircle(circle);
        //另一位成员的应用：普通的聊天 socket 客户端
        Socket peer = peer(other);
        // The peer sends its message before my chat service connects. The later wait shows the
        // message still reaches my app once it connects.
        send(peer, "{\"type\":2,\"send_id\":\"" + other.id + "\",\"received_id\":\"" + circle.g_id + "\",\"info_text\":\"周六来吗\",\"info_type\":2,"
                + "\"send_time\":\"" + ServerStore.now() + "\",\"send_nickname\":\"乙\",\"chat_name\":\"周末篮球\",\"chat_img\":\"\"}");
        connectChat();
        // Binding to SocketChatService is routed to the binder of the service connected above, so
        // the chat page talks to that same instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SocketChatService.class), chatService.get().onBind(null));

        //圈子主页“发消息”，带上我在圈子里的昵称
        store.groupNicknames.put(circle.g_id + "#" + me.id, "小明");
        GroupMainPageActivity page = open(GroupMainPageActivity.class, new Intent().putExtra("gid", circle.g_id));
        // Waiting for members makes sure the circle has loaded before 发消息 is clicked.
        waitUntil("circle", () -> adapter(page.findViewById(R.id.group_members_view)).getCount() > 0);
        page.findViewById(R.id.try_start_chat_view).performClick();
        // The intent the main page started is reused to open the chat page, so the page gets
        // exactly the extras the main page set.
        ChatPageActivity activity = open(ChatPageActivity.class, shadowOf(page).getNextStartedActivity());
        assertEquals("周末篮球", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // One row in the adapter and one in the DAO: the peer's earlier message, saved once.
        waitUntil("message received", () -> list.getAdapter().getItemCount() == 1 && session.getEChatMsgDao().count() == 1);
        assertEquals("周六来吗", session.getEChatMsgDao().loadAll().get(0).getInfo_text());

        ((EditText) activity.findViewById(R.id.text_edit_view)).setText("来，三点见");
        activity.findViewById(R.id.text_send_view).performClick();
        waitUntil("message sent", () -> received(peer).contains("来，三点见") && list.getAdapter().getItemCount() == 2);
        String frame = received(peer);
        // The outgoing frame is a group message (type 2) sent from me and signed with the circle
        // nickname set in the store.
        assertTrue(frame.contains("\"type\":2") && frame.contains("\"send_id\":\"" + me.id + "\"") && frame.contains("\"send_nickname\":\"小明\""));
        assertEquals(2, session.getEChatMsgDao().count());
    }

    @Test
    public void joinRequestsAndLeaderChangeNotices() throws Exception {
        ServerStore.User leader = user("组长"), applicant = user("乙");
        ServerStore.Circle circle = circle("周末篮球", leader, "14", "中国 上海市 上海市", me);
        localCircle(circle);
        connectChat();
        //组长退出，我接任；乙申请入群（两位用户的应用经服务器操作）
        post(leader, "GroupMember_del", circle.g_id, leader.id);
        post(applicant, "GroupMembers_apply_add", circle.g_id, applicant.id, "带我一个");
        waitUntil("notices", () -> session.getEExtraChatDao().count() == 2);

        GroupNotifyListActivity activity = open(GroupNotifyListActivity.class, new Intent());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.group_notify_list_view);
        // The two notices can come in either order. View type 13 identifies the application row,
        // and the other index holds the leader notice.
        int applyAt = list.getAdapter().getItemViewType(0) == 13 ? 0 : 1;
        View apply = item(list, applyAt), leaderChange = item(list, 1 - applyAt);
        assertEquals("乙申请加入小组周末篮球", ((TextView) apply.findViewById(R.id.info_view)).getText().toString());
        assertEquals("带我一个", ((TextView) apply.findViewById(R.id.append_view)).getText().toString());
        assertEquals("你已成为小组“周末篮球”的组长", ((TextView) leaderChange.findViewById(R.id.append_view)).getText().toString());
        apply.findViewById(R.id.take_action_view).performClick();
        // Approving adds the applicant on the server's member list, and the snackbar confirms it.
        waitUntil("permitted", () -> circle.members.contains(applicant.id) && snackbarShows(activity, "已同意"));
        //同意后我的应用向圈子发出“乙加入了小组”
        waitUntil("join notice", () -> session.getEChatMsgDao().count() == 1);
        assertEquals("乙加入了小组", session.getEChatMsgDao().loadAll().get(0).getInfo_text());
    }

    //=============== 帮助方法 ===============

    ServerStore.User user(String nickname) {
        // Phone numbers are made unique by padding the current user count to four digits. For
        // example, the third user added to an empty store gets 13900000002. Every user made here
        // shares the same hashed password.
        ServerStore.User user = store.addUser("1390000" + String.format("%04d", store.users.size()), ServerStore.md5("secret"));
        // The token is built from the id, so peer and post can authenticate as this user.
        user.token = "token-" + user.id;
        user.info.put("user_nickname", nickname);
        return user;
    }

    void contact(ServerStore.User user) {
        EContact contact = new EContact();
        contact.setUid(user.id);
        contact.setNickname(user.nickname());
        contact.setShip_status(3);
        session.getEContactDao().insert(contact);
    }

    ServerStore.Circle circle(String name, ServerStore.User leader, String kind, String area, ServerStore.User... members) {
        // addCircle already puts the leader in the list, and any extra members are appended after.
        ServerStore.Circle circle = store.addCircle(name, leader.id);
        circle.g_ballType = kind;
        circle.g_address = area;
        for (ServerStore.User member : members) circle.members.add(member.id);
        return circle;
    }

    //已加入的圈子在本地（首页由 GetMyGroup 写入）
    void localCircle(ServerStore.Circle circle) {
        // Copies the server circle's fields at the moment of the call, so edits made on the server
        // afterwards are not seen in this row.
        session.getECircleDao().insert(new ECircle(null, circle.g_id, circle.g_name, circle.g_backimg, circle.leader_id, circle.g_ballType, circle.CRTDATE, "", circle.g_intro, null, "0", null));
    }

    /**
     * Appends ids memberN, where N is the current size, until the target is reached. With only the
     * leader present, the first one added is member1. The method does nothing if the list is
     * already that long.
     */
    static void fill(ServerStore.Circle circle, int size) {
        while (circle.members.size() < size) circle.members.add("member" + circle.members.size());
    }

    static Intent qr(ServerStore.Circle circle) {
        //Scan2QRActivity 识别出 {"type":"joinGroup","info":群 id} 后这样打开 AddGroupActivity
        QRInfoBody body = new QRInfoBody();
        body.setType("joinGroup");
        body.setInfo(circle.g_id);
        return new Intent().putExtra("qrInfoBody", body);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass points the intent at the activity under test while keeping its extras. setup
        // runs the lifecycle through resume before the activity is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Connects the shared chat service and records that, so tearDown destroys it.
     */
    void connectChat() throws Exception {
        TestBackend.connect(chatService);
        chatStarted = true;
    }

    //选图 → 裁剪：图库返回测试写下的 PNG，裁剪界面把结果写到它的输出文件
    static void pickAndCrop(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // The picked image is written into the activity's cache dir, so the path returned below
        // points at a real file.
        File png = new File(activity.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(png)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(png.getPath()))));
        ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The crop request is started only after the pick result is handled, so it is polled. The
        // one-element array lets the lambda keep the request it found.
        waitUntil("crop", () -> (crop[0] = shadow.getNextStartedActivityForResult()) != null);
        // The crop intent names its output file in EXTRA_OUTPUT. The test writes the image there
        // itself, then returns the same Uri.
        Uri output = crop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        shadow.receiveResult(crop[0].intent, RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs the main-thread work queued by the click before the caller continues.
        shadowOf(getMainLooper()).idle();
    }

    static View circleList(BallGameCircleActivity activity, boolean mine) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CircleListFragment
                    && (fragment.getView().findViewById(R.id.fl_search).getVisibility() == View.VISIBLE) == mine) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no circle list");
    }

    //列表第 i 项（绑定好数据的视图）
    @SuppressWarnings("unchecked")
    static View item(RecyclerView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = (TextView) item(list, i).findViewById(R.id.circle_name_view);
            // Rows without circle_name_view, such as other view types, are skipped.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    static ListAdapter adapter(View grid) {
        return (ListAdapter) ((AdapterView<?>) grid).getAdapter();
    }

    static boolean snackbarShows(Activity activity, String text) {
        return viewShows(activity.getWindow().getDecorView(), text);
    }

    static boolean viewShows(View view, String text) {
        // Depth-first search of the window's views for the design library's snackbar text that
        // matches exactly.
        if (view.getId() == android.support.design.R.id.snackbar_text && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (viewShows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    //另一位用户的应用：连上聊天 socket 并登录，等到登录回执
    Socket peer(ServerStore.User user) throws Exception {
        // A plain socket to the test server plays another user's app.
        Socket socket = new Socket(server.socketHost(), server.socketPort());
        peers.add(socket);
        send(socket, "{\"type\":0,\"status\":\"1\",\"token\":\"" + user.token + "\",\"user_id\":\"" + user.id + "\"}");
        // Waits for the type 0 login reply, so later frames are not sent before the server knows
        // this socket's user.
        waitUntil("peer login", () -> received(socket).contains("\"type\":0"));
        return socket;
    }

    //客户端发出的帧：4 字节长度 + UTF-8 JSON
    static void send(Socket socket, String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // writeInt puts the length as four big-endian bytes, counted in UTF-8 bytes rather than
        // characters. For example, 周 counts as 3.
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /**
     * Keeps everything read per socket, so received returns the whole history and not just new
     * bytes.
     */
    final Map<Socket, ByteArrayOutputStream> inbox = new HashMap<>();

    //服务器发来的全部文字（不阻塞）
    String received(Socket socket) throws Exception {
        if (!inbox.containsKey(socket)) inbox.put(socket, new ByteArrayOutputStream());
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[4096];
        while (in.available() > 0) inbox.get(socket).write(buf, 0, in.read(buf));
        return new String(inbox.get(socket).toByteArray(), StandardCharsets.UTF_8);
    }

    //另一位用户的应用调用接口：list1.. 字段，带他的 token
    void post(ServerStore.User user, String type, String... lists) throws Exception {
        // The form lists type, the number of list fields, the token, then list1..listN
        // URL-encoded. For example, two values give count=2&token=…&list1=…&list2=….
        StringBuilder form = new StringBuilder("type=" + type + "&count=" + lists.length + "&token=" + user.token);
        for (int i = 0; i < lists.length; i++) form.append("&list").append(i + 1).append('=').append(URLEncoder.encode(lists[i], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/main_teltalia").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try (InputStream in = connection.getInputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) answer.write(buf, 0, n);
        }
        // The call must answer with code "0", otherwise the test fails.
        assertTrue(answer.toString("UTF-8").contains("\"code\":\"0\""));
    }
}
