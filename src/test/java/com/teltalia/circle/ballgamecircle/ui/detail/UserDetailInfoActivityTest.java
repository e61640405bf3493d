/*
 * Robolectric tests that drive the user profile screen against an in-process test backend and
 * check both the screen and the server store. Before each test, setUp resets the server, creates
 * two users and logs in as the first. Each test seeds server state, opens the screen through open,
 * and interacts with it through the item, text and click helpers. It then polls with
 * TestBackend.waitUntil until the store or the views show the result, because server calls finish
 * asynchronously. Server state that the screen should show must be in place before open, since the
 * profile is read when the activity starts.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.PeopleFixture;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.ContactRelationshipCheckActivityTest;
import com.teltalia.circle.ballgamecircle.ui.chat.ChatPageActivity;
import com.teltalia.circle.ballgamecircle.ui.contacts.ContactsListActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.VoiceRecordingActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailInfoActivityTest {
    /**
     * Bytes written into the recorder's audio file; the voice test checks that the server stored
     * exactly these bytes and that the cached download grows to the same length, 10.
     */
    static final byte[] MP3 = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0};
    /**
     * Replaced in every setUp, so no test sees another test's store.
     */
    BallCircleServer server;
    ServerStore.User me, other;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test keeps users, relations, praises, impressions and files from
        // leaking between tests.
        server = TestBackend.reset();
        me = PeopleFixture.user(server, "13800000001", "我");
        other = PeopleFixture.user(server, "13800000002", "老王");
        // The logged-in user is me unless a test calls otherViewsMe, which switches the login to
        // other for the rest of that test.
        TestBackend.login(me);
    }

    private UserDetailInfoActivity open(ServerStore.User user) throws Exception {
        // The profile to show is chosen only by the uid extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailInfoActivity.class).putExtra("uid", user.id);
        // setup() runs the lifecycle through resume, so the profile request has started when this
        // returns. Each call builds a new instance that re-reads server state.
        UserDetailInfoActivity activity = Robolectric.buildActivity(UserDetailInfoActivity.class, intent).setup().get();
        // The title shows the nickname only after the profile arrives, so callers can read the
        // header and headerDetail once this returns.
        TestBackend.waitUntil("the profile", () -> user.nickname().equals(((TextView) activity.findViewById(R.id.title_view)).getText().toString()));
        return activity;
    }

    //列表头（球友资料）或第 position 条印象
    private static View item(UserDetailInfoActivity activity, int position) {
        // Position 0 is the profile header and later positions are impressions. The list is
        // measured at exactly 480 wide and at most 4000 high, then laid out, so view holders are
        // bound for the current adapter data. Without the layout pass,
        // findViewHolderForAdapterPosition can return null. Because it re-lays out on every call,
        // it is safe to call inside waitUntil polls.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void click(int id) {
        // Taps a view inside the most recent popup window the application has shown, such as the
        // voice menu opened from the toolbar.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void profileShowsHeartsContactNameAndPrivacy() throws Exception {
        // Registers the address-book provider from another test under the contacts authority, so
        // the header can show the contact name in parentheses.
        Robolectric.setupContentProvider(ContactRelationshipCheckActivityTest.AddressBook.class, ContactsContract.AUTHORITY);
        other.info.put("user_location", "上海市");
        //别人在邀约评价里给的 12 颗红心、40 颗黑心
        ServerStore.Invitation invitation = new ServerStore.Invitation();
        // Builds 52 entries of me, other and a value. Indices 0 to 11 carry "1" and indices 12 to
        // 51 carry "0", giving the expected 12 red and 40 black hearts.
        for (int i = 0; i < 52; i++) {
            invitation.hearts.add(new String[]{me.id, other.id, i < 12 ? "1" : "0"});
        }
        server.store().invitations.put("1", invitation);
        // A value of "0" makes the invitation-check tap show the privacy toast instead of opening
        // anything.
        other.info.put("personSet_ownInfoIsPublic", "0");
        UserDetailInfoActivity activity = open(other);
        View header = item(activity, 0);
        assertEquals("12", text(header, R.id.tv_redNum));
        assertEquals("40", text(header, R.id.tv_blackNum));
        assertEquals("上海市", text(header, R.id.location_view));
        assertEquals(other.ballFriendNum, text(header, R.id.number_view));
        assertEquals("(老王)", text(header, R.id.tv_user_contact_name));
        // The warning toast is expected because the black count shown is 40.
        assertEquals("您的黑心数已经达到40个,50个将会被永久封号,请不要再爽约了哦~", ShadowToast.getTextOfLatestToast());
        header.findViewById(R.id.invitation_check_view).performClick();
        assertEquals("该用户设置了个人信息隐私", ShadowToast.getTextOfLatestToast());
        //不是好友：不能写印象，也没有“更多”
        assertEquals(View.GONE, activity.findViewById(R.id.menu_more_view).getVisibility());
    }

    @Test
    public void praiseAndTakeItBack() throws Exception {
        UserDetailInfoActivity activity = open(other);
        item(activity, 0).findViewById(R.id.user_praise_view).performClick();
        // The store records a praise under the key "<praiser id>#<praised id>".
        TestBackend.waitUntil("praised", () -> server.store().praises.contains(me.id + "#" + other.id));
        //再次打开时按服务器的记录显示
        UserDetailInfoActivity again = open(other);
        // The second instance gets its praised flag and count of "1" only from the server record.
        assertTrue(again.headerDetail.isUserPraised());
        assertEquals("1", again.headerDetail.getPraiseCount());
        item(again, 0).findViewById(R.id.user_praise_view).performClick();
        // The wait is on the screen's own state, and the store is then checked separately for the
        // removal.
        TestBackend.waitUntil("praise taken back", () -> !again.headerDetail.isUserPraised());
        assertTrue(server.store().praises.isEmpty());
    }

    @Test
    public void friendAgreesWritesAndDeletesAnImpression() throws Exception {
        // A third user who is also other's friend supplies an impression that me did not write.
        ServerStore.User third = PeopleFixture.user(server, "13800000003", "小张");
        server.store().befriend(me.id, other.id);
        server.store().befriend(third.id, other.id);
        // Written directly through the REST client with the third user's token and blocked on, so
        // it exists before the profile opens.
        RestManager.getOnlineHandler().addUserImpression("FindComment_create", other.id, third.id, "球风稳健", 3, third.token).toBlocking().single();
        UserDetailInfoActivity activity = open(other);
        TestBackend.waitUntil("the impression", () -> text(item(activity, 1), R.id.impression_text_view).equals("球风稳健"));

        item(activity, 1).findViewById(R.id.agree_impression_view).performClick();
        // Agreeing raises the count on that row to "1" and adds me to the impression's agreed set.
        TestBackend.waitUntil("agreed", () -> "1".equals(text(item(activity, 1), R.id.agree_count_view)));
        assertTrue(server.store().impressions.get(0).agreed.contains(me.id));

        activity.findViewById(R.id.add_impression_view).performClick();
        ((EditText) activity.findViewById(R.id.impression_edit_view)).setText("传球很准");
        activity.findViewById(R.id.send_impression_view).performClick();
        // The new impression takes position 1, which moves the third user's impression to position
        // 2.
        TestBackend.waitUntil("my impression listed", () -> text(item(activity, 1), R.id.impression_text_view).equals("传球很准"));
        assertEquals(2, server.store().impressions.size());
        //写过之后不能再写，也不能再赞同
        assertFalse(activity.toShowImpressionView);
        item(activity, 2).findViewById(R.id.agree_impression_view).performClick();
        // The refusal is local, shown as a toast.
        assertEquals("你不能为该印象点赞", ShadowToast.getTextOfLatestToast());

        item(activity, 1).findViewById(R.id.delete_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting needs the dialog's positive button. Both the store shrinking back to one
        // impression and the write entry returning are awaited.
        TestBackend.waitUntil("my impression deleted", () -> server.store().impressions.size() == 1 && activity.toShowImpressionView);
    }

    @Test
    public void sayHelloToAPlayer() throws Exception {
        // Simulates other's app so the test can confirm the greeting text actually reaches them.
        PeopleFixture.Peer otherApp = new PeopleFixture.Peer(server, other);
        UserDetailInfoActivity activity = open(other);
        assertEquals("打招呼", text(item(activity, 0), R.id.try_start_chat_view));
        item(activity, 0).findViewById(R.id.try_start_chat_view).performClick();
        // Idling the main looper lets the greeting editor appear before its field is filled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.nickname_edit_view)).setText("周末打球吗");
        activity.findViewById(R.id.menu_confirm_view).performClick();
        TestBackend.waitForSnackbar(activity, "招呼已发送");
        TestBackend.waitUntil("said hello", () -> "已打招呼".equals(text(item(activity, 0), R.id.try_start_chat_view)));
        // The relation is looked up with other first and me second, and its state becomes 1 once
        // the greeting is sent.
        assertEquals(1, server.store().relation(other.id, me.id).state);
        otherApp.waitFor("周末打球吗");
    }

    @Test
    public void hotPlayerNeedsVipAndBlacklistDisablesChat() throws Exception {
        // A "1" here makes the greeting tap open a VIP prompt instead of the editor.
        other.info.put("isHot", "1");
        UserDetailInfoActivity activity = open(other);
        item(activity, 0).findViewById(R.id.try_start_chat_view).performClick();
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("对方是Hot用户,只有开通VIP才能继续打招呼,是否开通VIP？", ((TextView) vip.findViewById(android.R.id.message)).getText().toString());

        server.store().befriend(me.id, other.id);
        // The blacklist flag is set on the relation from other to me. The profile is reopened so
        // the header reads it.
        server.store().relation(other.id, me.id).isBlacklist = "1";
        View header = item(open(other), 0);
        assertEquals("已拉黑", text(header, R.id.try_start_chat_view));
        // The chat button shows the blacklisted label and is disabled.
        assertFalse(header.findViewById(R.id.try_start_chat_view).isEnabled());
    }

    @Test
    public void recordPlayAndRemoveAVoiceIntro() throws Exception {
        // The voice menu is available on the user's own profile.
        UserDetailInfoActivity activity = open(me);
        activity.findViewById(R.id.menu_voice_record_view).performClick();
        click(R.id.option_add_record);
        // Returns the intent the activity started next, here for the recorder, which is then built
        // by hand with that intent.
        Intent record = TestBackend.nextStarted(activity);
        VoiceRecordingActivity recorder = Robolectric.buildActivity(VoiceRecordingActivity.class, record).setup().get();
        View button = recorder.findViewById(R.id.start_record_view);
        // Pressing down starts a recording, and releasing later ends it.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        //麦克风的替身：测试给出录好的文件
        Field audio = VoiceRecordingActivity.class.getDeclaredField("audioFile");
        audio.setAccessible(true);
        try (FileOutputStream out = new FileOutputStream((File) audio.get(recorder))) {
            out.write(MP3);
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        recorder.findViewById(R.id.menu_confirm_view).performClick();
        // The recorder finishes only after the upload, and the user's Find_sound then holds the
        // path the file is stored under.
        TestBackend.waitUntil("the voice intro saved", () -> recorder.isFinishing());
        String url = me.info.get("Find_sound");
        assertTrue(url.endsWith(".mp3"));
        assertTrue(Arrays.equals(MP3, server.store().files.get(url)));
        // Hands the recorder's result back to the profile so it refreshes the header and shows the
        // play button.
        shadowOf(activity).receiveResult(record, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());

        item(activity, 0).findViewById(R.id.sound_record_play_view).performClick();
        // Playback downloads from BASE_URL plus the stored path into this cache file. The test
        // waits until its length equals the 10 written bytes.
        File cached = HelperUtility.loadCachedFile(RestManager.BASE_URL + url);
        TestBackend.waitUntil("the voice downloaded", () -> cached.length() == MP3.length);

        activity.findViewById(R.id.menu_voice_record_view).performClick();
        // Removal clears Find_sound on the server and hides the play button in the header.
        click(R.id.option_remove_record);
        TestBackend.waitForSnackbar(activity, "删除成功");
        assertNull(me.info.get("Find_sound"));
        assertEquals(View.GONE, item(activity, 0).findViewById(R.id.sound_record_play_view).getVisibility());
    }

    @Test
    public void publicAlbumUploadAndPrivateAlbumForVipOnly() throws Exception {
        UserDetailInfoActivity activity = open(me);
        item(activity, 0).findViewById(R.id.check_public_gallery_view).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The public album opens as a fragment in the content container, not as a new activity.
        Fragment gallery = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        RecyclerView photos = (RecyclerView) gallery.getView().findViewById(R.id.recycler_view);
        // A measure spec of 0 is UNSPECIFIED with size 0; the layout pass then binds the grid so
        // its first child, which opens the image chooser, can be tapped.
        photos.measure(0, 0);
        photos.layout(0, 0, 480, 800);
        photos.getChildAt(0).performClick();
        Intent choose = TestBackend.nextStarted(activity);
        assertEquals(LocalImageChooseActivity.class.getName(), choose.getComponent().getClassName());
        //相册选图的结果：测试放进去的一张图片
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "court.png");
        // Writes the decoded PNG text as a real image file so the upload sends actual bytes.
        Files.write(photo.toPath(), android.util.Base64.decode(PNG, android.util.Base64.DEFAULT));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(photo.getAbsolutePath()));
        // The chooser's result carries the picked absolute paths under "paths".
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", picked));
        gallery.getView().findViewById(R.id.menu_confirm_view).performClick();
        TestBackend.waitForSnackbar(activity, "修改成功");
        String uploaded = me.info.get("Find_imgs");
        // After saving, Find_imgs holds a path that is a key in the server's file map.
        assertTrue(server.store().files.containsKey(uploaded));

        //别人的私密相册：非 VIP 看到的是占位图，点开要开通 VIP
        me.info.put("Find_imgs2", uploaded);
        // From here other is logged in and views me's profile.
        UserDetailInfoActivity visitor = otherViewsMe();
        // A viewer without VIP gets the placeholder path as the first private image instead of the
        // real one.
        assertEquals("/upload/img/not_see.png", visitor.headerDetail.getSecretGallery()[0]);
        item(visitor, 0).findViewById(R.id.check_secret_gallery_view).performClick();
        AlertDialog vip = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("只有VIP才能查看其他用户的私密相册,是否开通VIP？", ((TextView) vip.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Base64 text decoded by the album test into the file it returns as the picked image.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

    private UserDetailInfoActivity otherViewsMe() throws Exception {
        // The login switch is not undone, so later calls in the same test act as other.
        TestBackend.login(other);
        return open(me);
    }

    @Test
    public void editOwnQqAndWechatButNotSeeAnEmptyOne() throws Exception {
        UserDetailInfoActivity activity = open(other);
        item(activity, 0).findViewById(R.id.check_tecent_account_view).performClick();
        // Viewing someone with no QQ or WeChat set only shows a toast.
        assertEquals("对方还未设置QQ/微信", ShadowToast.getTextOfLatestToast());

        // Set before open so the user's own account panel starts with a QQ number.
        me.info.put("user_qqNumber", "10001");
        UserDetailInfoActivity mine = open(me);
        item(mine, 0).findViewById(R.id.check_tecent_account_view).performClick();
        // Idling lets the account panel appear before its WeChat row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        mine.findViewById(R.id.wechat_container_view).performClick();
        Intent edit = TestBackend.nextStarted(mine);
        assertEquals(BlankEditPageActivity.class.getName(), edit.getComponent().getClassName());
        // The edit page returns the new value under "result".
        shadowOf(mine).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", "wx_laowang"));
        mine.findViewById(R.id.menu_modify_view).performClick();
        TestBackend.waitUntil("saved", () -> "wx_laowang".equals(me.info.get("user_weixin")));
        // Saving WeChat leaves the QQ number as it was.
        assertEquals("10001", me.info.get("user_qqNumber"));
    }

    @Test
    public void manageAFriend() throws Exception {
        server.store().befriend(me.id, other.id);
        // The remark is stored on the relation from me to other and appears as the name in the
        // settings panel.
        server.store().relation(me.id, other.id).remark = "老同学";
        UserDetailInfoActivity activity = open(other);
        activity.findViewById(R.id.menu_more_view).performClick();
        // Idling shows the friend settings in the content container. The test waits until they
        // show the stored remark.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestBackend.waitUntil("the settings", () -> "老同学".equals(text(activity.findViewById(R.id.content), R.id.nickname_view)));

        activity.findViewById(R.id.setting_set_append_nick_view).performClick();
        Intent edit = TestBackend.nextStarted(activity);
        // The remark editor is opened with the "zero" flag set to true.
        assertTrue(edit.getBooleanExtra("zero", false));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result", "球搭子"));
        // Returning a result is enough to save the remark, which is followed by a success
        // snackbar.
        TestBackend.waitUntil("the remark", () -> "球搭子".equals(server.store().relation(me.id, other.id).remark));
        TestBackend.waitForSnackbar(activity, "修改成功");
        activity.findViewById(R.id.toggle_no_share_view).performClick();
        // The toggle sets isHeSeeMy to "1" on the relation from me to other.
        TestBackend.waitUntil("circle hidden", () -> "1".equals(server.store().relation(me.id, other.id).isHeSeeMy));
        //拉黑后对方的应用发消息前查状态得到 "7"
        activity.findViewById(R.id.toggle_mark_black_view).performClick();
        TestBackend.waitUntil("blacklisted", () -> "1".equals(server.store().relation(me.id, other.id).isBlacklist));
        // Once blacklisted, the chat status that other's side gets for me is "7".
        assertEquals("7", statusForOther());

        activity.findViewById(R.id.setting_send_postcard_view).performClick();
        Intent pick = TestBackend.nextStarted(activity);
        assertEquals(ContactsListActivity.class.getName(), pick.getComponent().getClassName());
        // The contact picked here is not the one shared: the chat that opens carries other's id as
        // postcard_uid.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uid", "100"));
        Intent chat = TestBackend.nextStarted(activity);
        assertEquals(ChatPageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(other.id, chat.getStringExtra("postcard_uid"));
        activity.findViewById(R.id.setting_report_view).performClick();
        Intent report = TestBackend.nextStarted(activity);
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        // The report page is started with type 1.
        assertEquals(1, report.getIntExtra("type", 0));

        //删除后对方发消息得到 "0"
        activity.findViewById(R.id.setting_delete_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting needs the dialog's positive button and closes the profile.
        TestBackend.waitUntil("deleted", () -> activity.isFinishing());
        assertNull(server.store().relation(me.id, other.id));
        // With the relation gone, the status becomes "0".
        assertEquals("0", statusForOther());
    }

    private String statusForOther() {
        // Asks the server, as other with other's token, for the chat status toward me, and blocks
        // until the single reply arrives.
        return RestManager.getOnlineHandler().getChatStatus("getStatus", other.id, me.id, "1", 3, other.token)
                .toBlocking().single().getData().getStatus();
    }
}
