/*
 * Exercises the invitation list and the create form against the test backend, with three users and
 * the viewer placed at PLACE. The first test pages through thirteen invitations, filters by ball
 * type, plays a downloaded voice clip and saves a sex filter. The other two open the create form
 * from the list's popup menu. They walk each sub-screen (subject, payment, map pick, image, voice,
 * date) by building the started activity and handing its result back. They also check the image
 * and time validation toasts, the stored invitation fields, and that points come only with the
 * day's first invitation.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ListFilter;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.extra.VoiceRecordingActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationFilterActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.InvitationCreateSubjectActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.EventFixtures.*;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CityInvitationActivityTest {
    BallCircleServer server;
    /**
     * The viewer, plus one woman and one man who post the invitations.
     */
    ServerStore.User me, woman, man;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = user(server, "13800000201", "小李", "男");
        woman = user(server, "13800000202", "小美", "女");
        man = user(server, "13800000203", "小张", "男");
        //看帖人的位置（MPSettingUpdateXY 存下的“经度,纬度”）
        me.location = PLACE;
        login(me);
    }

    @Test
    public void browseByBallFilterLoadMoreAndPlayTheVoice() throws Exception {
        for (int i = 0; i < 12; i++) {
            // Even i goes to the woman and odd i to the man, six each, all basketball ("14").
            // Start times fall 1 to 12 hours ahead.
            invitation(server.store(), i % 2 == 0 ? woman : man, "篮球", "14", (i + 1) * 60 * MINUTE);
        }
        ServerStore.Invitation football = invitation(server.store(), man, "足球", "15", 60 * MINUTE);
        football.sound = "/upload/voice.mp3";
        // The server serves these bytes as the clip's file at football.sound.
        server.store().files.put(football.sound, new byte[]{'I', 'D', '3', 0});
        CityInvitationActivity list = Robolectric.buildActivity(CityInvitationActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // Only the first page is shown; the rest arrive after scrolling to the bottom.
        shows(recycler, ListFilter.PAGE_SIZE + 1);
        assertEquals("足球", ((TextView) item(recycler, 0).findViewById(R.id.tv_huodong)).getText().toString());
        assertEquals("0.0km", ((TextView) item(recycler, 0).findViewById(R.id.tv_distance)).getText().toString());
        //滑到底，加载第二页
        recycler.scrollBy(0, 100000);
        // Advancing the main looper one second lets the next-page request and the list update run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 12 basketball invitations plus 1 football invitation make 13.
        shows(recycler, 13);

        list.findViewById(R.id.football_view).performClick();
        // With the football filter on, only the single football invitation remains.
        shows(recycler, 1);
        String url = RestManager.BASE_URL + football.sound;
        // The media player double gets a 1000 ms duration for the exact path where the downloaded
        // clip is cached.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HelperUtility.loadCachedFile(url).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final View play = item(recycler, 0).findViewById(R.id.bofang);
        play.performClick();
        // Playback shows as the button's background turning into an AnimationDrawable.
        waitUntil("the voice playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return play.getBackground() instanceof AnimationDrawable;
            }
        });

        //取消球类，筛选只看女性发布的：存为本用户的邀约筛选
        list.findViewById(R.id.football_view).performClick();
        // The tap just before this cancels the football filter; this one opens the popup menu
        // whose filter entry starts the filter screen.
        list.findViewById(R.id.add_filter_view).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.invitation_filter_note).performClick();
        Intent request = nextStarted(list, CityInvitationFilterActivity.class);
        // "0" is the filter option saved before any change.
        assertEquals("0", request.getStringExtra("filter"));
        CityInvitationFilterActivity filter = Robolectric.buildActivity(CityInvitationFilterActivity.class, request).setup().get();
        filter.findViewById(R.id.rl_sex).performClick();
        // Confirms the dialog's preselected choice; the six-row result below shows it keeps only
        // the woman's posts.
        pickDefault();
        filter.findViewById(R.id.tv_confirm_filter).performClick();
        // Delivers the filter screen's result to the list for the original request.
        handBack(list, request, filter);
        // The woman posted six invitations (even i), and the ball filter is off.
        shows(recycler, 6);
        // The saved option has changed from "0" to "2".
        assertEquals("2", filterSetting());
    }

    @Test
    public void createFromTheMenuWithPickedSubjectImageVoicePlaceAndTime() throws Exception {
        CityInvitationActivity list = Robolectric.buildActivity(CityInvitationActivity.class).setup().get();
        final RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // No invitations exist yet in this test.
        shows(recycler, 0);
        list.findViewById(R.id.add_filter_view).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.invitation_create_note).performClick();
        Intent createRequest = nextStarted(list, CityInvitationCreateActivity.class);
        final CityInvitationCreateActivity create = Robolectric.buildActivity(CityInvitationCreateActivity.class, createRequest).setup().get();
        create.findViewById(R.id.btn_create_invitation).performClick();
        // Publishing the untouched form only raises this incomplete-form toast.
        waitForToast("请您将信息填写完整");

        fillTheForm(create);
        pickImage(create);
        //录音页：按住录音，麦克风的录音是测试放下的文件，确定后上传
        create.findViewById(R.id.rl_record).performClick();
        Intent recordRequest = nextStarted(create, VoiceRecordingActivity.class);
        final VoiceRecordingActivity record = Robolectric.buildActivity(VoiceRecordingActivity.class, recordRequest).setup().get();
        View recordButton = record.findViewById(R.id.start_record_view);
        recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // audioFile is private and is read by reflection, after the press.
        Field audio = VoiceRecordingActivity.class.getDeclaredField("audioFile");
        audio.setAccessible(true);
        // These six bytes are written between press and release; the later length check of 6 on
        // the uploaded file proves this recording was sent.
        try (FileOutputStream out = new FileOutputStream((File) audio.get(record))) {
            out.write(new byte[]{'I', 'D', '3', 1, 2, 3});
        }
        recordButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        record.findViewById(R.id.menu_confirm_view).performClick();
        // The recording screen finishes only after its upload, so this waits for the upload.
        waitUntil("the recording uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return record.isFinishing();
            }
        });
        handBack(create, recordRequest, record);
        // The checked box shows the form accepted the recording.
        assertTrue(((CheckBox) create.findViewById(R.id.cb_record)).isChecked());

        // One day ahead, at 10:30.
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), 1, 10, 30);
        create.findViewById(R.id.btn_create_invitation).performClick();
        // First invitation of the day: the toast names +2 points, matching me.points below.
        waitForToast("邀约发布成功,今日首次发布+2积分。");
        assertTrue(create.isFinishing());
        assertEquals(2, me.points);
        // Exactly one invitation exists, so the first value is the new one.
        ServerStore.Invitation inv = server.store().invitations.values().iterator().next();
        assertEquals("篮球", inv.subject);
        assertEquals("14", inv.category);
        assertEquals("我请客", inv.payway);
        // The first ten characters of a time 24 hours ahead give tomorrow's date; the picker
        // supplies 10:30:00.
        assertEquals(time(24 * 60 * MINUTE).substring(0, 10) + " 10:30:00", inv.startTime);
        assertEquals("上海市徐汇区徐家汇体育公园", inv.address);
        assertEquals("徐家汇体育公园", inv.place);
        assertEquals(PLACE, inv.locationXY);
        assertEquals("中国 上海市 上海市", inv.area);
        // The six bytes written into the recording file.
        assertEquals(6, server.store().files.get(inv.sound).length);
        assertTrue(server.store().files.containsKey(inv.imgs));

        //回到列表：刷新出新邀约，发布结果不被当成筛选条件
        handBack(list, createRequest, create);
        // Back on the list, the refresh shows the new invitation.
        shows(recycler, 1);
        // Still "0": returning from the create screen did not store a filter.
        assertEquals("0", filterSetting());
    }

    @Test
    public void createChecksTheImageAndTimeAndGivesPointsOnlyForTheFirstToday() throws Exception {
        // Records earlier activity today for this user, so this publish is not the day's first.
        server.store().didToday(me.id, "3", 2);
        CityInvitationActivity list = Robolectric.buildActivity(CityInvitationActivity.class).setup().get();
        list.findViewById(R.id.add_filter_view).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.invitation_create_note).performClick();
        CityInvitationCreateActivity create = Robolectric.buildActivity(CityInvitationCreateActivity.class, nextStarted(list, CityInvitationCreateActivity.class)).setup().get();
        fillTheForm(create);
        View publish = create.findViewById(R.id.btn_create_invitation);
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), 1, 10, 30);
        publish.performClick();
        // The time is valid here, so the missing image alone blocks publishing.
        waitForToast("图片还未设置成功");
        pickImage(create);
        // One day in the past.
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), -1, 10, 30);
        publish.performClick();
        waitForToast("请设置正确的活动时间");
        // Forty days ahead exceeds the one-month limit.
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), 40, 10, 30);
        publish.performClick();
        waitForToast("活动时间最长只可设定一个月后");
        // None of the rejected attempts reached the server.
        assertEquals(0, server.store().invitations.size());
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), 2, 10, 30);
        publish.performClick();
        // Unlike the first-of-day case, the awaited toast here is matched without the points
        // clause.
        waitForToast("邀约发布成功");
        assertEquals(1, server.store().invitations.size());
        assertEquals(2, me.points);
    }

    //主题（篮球）、目标、付费方式（默认“我请客”）、地点（地图选点）、地点名、地区
    private void fillTheForm(CityInvitationCreateActivity create) {
        create.findViewById(R.id.ll_subject).performClick();
        Intent request = nextStarted(create, InvitationCreateSubjectActivity.class);
        InvitationCreateSubjectActivity subject = Robolectric.buildActivity(InvitationCreateSubjectActivity.class, request).setup().get();
        GridView subjects = (GridView) subject.findViewById(R.id.gv_subject);
        // Clicks the fifth cell; later assertions show this gives subject "篮球" with category "14".
        subjects.performItemClick(subjects.getChildAt(4), 4, 4);
        handBack(create, request, subject);
        ((EditText) create.findViewById(R.id.et_target_detail)).setText("找人一起打半场");
        create.findViewById(R.id.rl_payway).performClick();
        // Keeps the default payment, asserted later as "我请客".
        pickDefault();
        create.findViewById(R.id.rl_site).performClick();
        // Supplies the map screen's result directly: the full address as name and PLACE as latlng.
        returnResult(create, WatchLocationActivity.class, Activity.RESULT_OK,
                new Intent().putExtra("name", "上海市徐汇区徐家汇体育公园").putExtra("latlng", PLACE));
        ((EditText) create.findViewById(R.id.et_address_name)).setText("徐家汇体育公园");
        // Calls the area callback directly instead of going through an area picker.
        create.onAreaChosen("中国 上海市 上海市");
    }

    //从相册选一张图，压缩后上传
    private void pickImage(CityInvitationCreateActivity create) throws Exception {
        create.findViewById(R.id.iv_add_pic).performClick();
        shadowOf(create.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_pic).performClick();
        // Counting files before the result lets the wait below detect the new upload.
        final int files = server.store().files.size();
        returnResult(create, LocalImageChooseActivity.class, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(photo().getPath()))));
        final View loading = create.findViewById(R.id.loading_view);
        waitUntil("the image uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required: the loading view hidden and a new file stored on
                // the server.
                return loading.getVisibility() == View.GONE && server.store().files.size() > files;
            }
        });
    }

    /**
     * Reads this user's saved invitation filter, the row whose filter type is "1".
     */
    private String filterSetting() {
        return session().getEFilterSettingDao().queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(me.id),
                EFilterSettingDao.Properties.Filter_type.eq("1")).unique().getSearch_filter_option();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
     * position must be on screen.
     */
    private static View item(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }
}
