/*
 * Drives the live sports list screen and its create flow under Robolectric, against a test server
 * that setUp resets and seeds with three users, logging in the one given a location. Each test
 * puts live sports records straight into the server store, opens LiveSportsActivity, and steers
 * each child screen by taking the intent the parent started, building that activity from it and
 * handing its result back with handBack. Asynchronous outcomes such as reloads, uploads and toasts
 * are checked through waitUntil and waitForToast with a described condition, not asserted at once.
 */
package com.teltalia.circle.ballgamecircle.ui.module;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSettingDao;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.GuideFragment;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsCreateSubjectActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsFilterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.EventFixtures.*;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveSportsActivityTest {
    /**
     * Reassigned by TestBackend.reset() before every test, so records added to its store in one
     * test are not seen by the next.
     */
    BallCircleServer server;
    /**
     * me is the logged-in viewer; woman and man only own the records seeded in the first test.
     */
    ServerStore.User me, woman, man;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = user(server, "13800000301", "小李", "男");
        woman = user(server, "13800000302", "小美", "女");
        man = user(server, "13800000303", "小张", "男");
        // Gives the viewer a position before login; the nearest-first ordering checked later is
        // measured from it.
        me.location = PLACE;
        // Logs in before any activity is built, so every screen here runs as me.
        login(me);
    }

    @Test
    public void browseByBallAndNearestFirstSavedAsTheFilter() throws Exception {
        // Three records: basketball keeps its default location, football is moved farthest off on
        // the next lines, and tennis gets its own point and a 90 minute value.
        liveSports(server.store(), woman, "篮球", "14", 60 * MINUTE);
        ServerStore.LiveSports far = liveSports(server.store(), man, "足球", "15", 60 * MINUTE);
        far.locationXY = "121.6,31.3";
        liveSports(server.store(), man, "网球", "12", 90 * MINUTE).locationXY = "121.5,31.25";
        final LiveSportsActivity list = Robolectric.buildActivity(LiveSportsActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // All three records are listed before any filter, with tennis first.
        shows(recycler, 3);
        assertEquals("网球竞技", subject(recycler, 0));
        // Clicking the football tab narrows the list to one record; clicking it again toggles back
        // to all three.
        list.findViewById(R.id.football_view).performClick();
        shows(recycler, 1);
        assertEquals("足球竞技", subject(recycler, 0));
        list.findViewById(R.id.football_view).performClick();
        shows(recycler, 3);

        list.findViewById(R.id.add_filter_view).performClick();
        // The filter menu is a popup window, so it is reached through the application shadow's
        // latest popup, not through the activity's views.
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.live_sports_filter_note).performClick();
        Intent request = nextStarted(list, LiveSportsFilterActivity.class);
        // Built from the started intent so the filter screen sees exactly the extras the list
        // sent.
        LiveSportsFilterActivity filter = Robolectric.buildActivity(LiveSportsFilterActivity.class, request).setup().get();
        // Picks distance ordering, then confirms; handBack delivers the filter's result to the
        // list.
        filter.findViewById(R.id.rl_distance).performClick();
        filter.findViewById(R.id.tv_confirm_filter).performClick();
        handBack(list, request, filter);
        // The list reloads asynchronously, so the new order is waited for: basketball, then
        // tennis, then football.
        waitUntil("nearest first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "篮球竞技".equals(subject(recycler, 0));
            }
        });
        assertEquals("网球竞技", subject(recycler, 1));
        assertEquals("足球竞技", subject(recycler, 2));
        // The choice is also saved locally as the EFilterSetting row for me with Filter_type "2";
        // unique() gives null if no such row exists, which fails this line.
        assertEquals("6", session().getEFilterSettingDao().queryBuilder().where(EFilterSettingDao.Properties.Uid.eq(me.id),
                EFilterSettingDao.Properties.Filter_type.eq("2")).unique().getSearch_filter_option());
    }

    @Test
    public void createFromTheMenuAfterTheGuideAndItIsListed() throws Exception {
        // Seeded before the list opens, so the create screen starts with its guide fragment in
        // R.id.content.
        session().getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, false));
        LiveSportsActivity list = Robolectric.buildActivity(LiveSportsActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.recycler_view);
        // No records are seeded in this test, so the list starts empty.
        shows(recycler, 0);
        list.findViewById(R.id.add_filter_view).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.live_sports_create_note).performClick();
        Intent createRequest = nextStarted(list, LiveSportsCreateActivity.class);
        LiveSportsCreateActivity create = Robolectric.buildActivity(LiveSportsCreateActivity.class, createRequest).setup().get();
        //第一次发布约战：先看一页引导，点一下关闭
        GuideFragment guide = (GuideFragment) create.getSupportFragmentManager().findFragmentById(R.id.content);
        ((ViewPager) guide.getView().findViewById(R.id.vp_guide)).getChildAt(0).performClick();
        // Runs the fragment removal posted by the click, so the next assertion sees the guide gone
        // and the first-create flag read back as 0.
        shadowOf(getMainLooper()).idle();
        assertNull(create.getSupportFragmentManager().findFragmentById(R.id.content));
        assertEquals(0, (int) session().getEFirstLoginDao().loadAll().get(0).getBattle_create_first());

        View publish = create.findViewById(R.id.btn_create_sports);
        // An empty form is refused with a toast; the same publish view is clicked again below.
        publish.performClick();
        waitForToast("请您将信息填写完整");
        create.findViewById(R.id.ll_subject).performClick();
        Intent request = nextStarted(create, LiveSportsCreateSubjectActivity.class);
        LiveSportsCreateSubjectActivity subject = Robolectric.buildActivity(LiveSportsCreateSubjectActivity.class, request).setup().get();
        GridView subjects = (GridView) subject.findViewById(R.id.gv_subject);
        // Position 4 of the subject grid is the choice later stored as subject "篮球" with category
        // "14".
        subjects.performItemClick(subjects.getChildAt(4), 4, 4);
        handBack(create, request, subject);
        ((EditText) create.findViewById(R.id.et_target_detail)).setText("三对三斗牛");
        ((EditText) create.findViewById(R.id.et_average_price)).setText("50");
        ((EditText) create.findViewById(R.id.et_invite_count)).setText("2");
        ((EditText) create.findViewById(R.id.et_address_name)).setText("徐家汇体育公园");
        create.findViewById(R.id.rl_payway).performClick();
        pickDefault();
        create.findViewById(R.id.rl_site).performClick();
        // Simulates the map screen answering with a name and PLACE as latlng; that value becomes
        // the record's locationXY.
        returnResult(create, WatchLocationActivity.class, Activity.RESULT_OK,
                new Intent().putExtra("name", "上海市徐汇区徐家汇体育公园").putExtra("latlng", PLACE));
        // The area is set through the activity method directly, not through a picker screen.
        create.onAreaChosen("中国 上海市 上海市");
        create.findViewById(R.id.iv_add_pic).performClick();
        returnResult(create, LocalImageChooseActivity.class, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(photo().getPath()))));
        final View loading = create.findViewById(R.id.loading_view);
        // The upload counts as done once the loading view is gone and the server holds exactly one
        // file.
        waitUntil("the image uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loading.getVisibility() == View.GONE && server.store().files.size() == 1;
            }
        });
        // Start one day ahead at 18:00 and end at 17:00 the same day, so the next publish is
        // refused with the end-before-start toast.
        pickDateTime(create, create.findViewById(R.id.rl_activity_time), 1, 18, 0);
        pickDateTime(create, create.findViewById(R.id.rl_end_time), 1, 17, 0);
        publish.performClick();
        waitForToast("结束时间应晚于开始时间");
        // Moving the end to 20:00 makes the form valid; the assertion below checks the end as the
        // date 24 hours ahead plus " 20:00:00".
        pickDateTime(create, create.findViewById(R.id.rl_end_time), 1, 20, 0);
        publish.performClick();
        waitForToast("约战发布成功,今日首次发布+2积分。");
        // The server updates the same User object the test holds, so the 2 points granted for the
        // first publish of the day show on me.
        assertEquals(2, me.points);
        // The only record in the store, since none were seeded in this test.
        ServerStore.LiveSports ls = server.store().liveSports.values().iterator().next();
        assertEquals("篮球", ls.subject);
        assertEquals("14", ls.category);
        assertEquals("2", ls.inviteCount);
        // substring(0, 10) keeps just the date part of the time string, which is then joined with
        // the chosen clock time.
        assertEquals(time(24 * 60 * MINUTE).substring(0, 10) + " 20:00:00", ls.endTime);
        assertEquals(PLACE, ls.locationXY);

        // Handing the create screen's result to the list makes it reload and show the one new
        // record.
        handBack(list, createRequest, create);
        shows(recycler, 1);
        assertEquals("篮球竞技", subject(recycler, 0));
    }

    /**
     * Reads the subject label of the row at the given adapter position.
     */
    private static String subject(RecyclerView recycler, int position) {
        return itemText(recycler, position, R.id.tv_subject_name);
    }
}
