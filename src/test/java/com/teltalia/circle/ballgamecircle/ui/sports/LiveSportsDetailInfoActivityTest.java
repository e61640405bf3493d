/*
 * Robolectric tests of the live-sports detail screen, using three users (me, owner, fan) on a
 * freshly reset backend. Statically imported helpers create events, switch the logged-in user,
 * confirm dialogs and wait for toasts or snackbars. Assertions read the event's lists in the
 * server store (applicants, winners, watchers, checkedIn, hearts) and the users' points to see
 * what each action changed. The tests cover applying, picking and watching; location check-in,
 * evaluation and reporting; and the limits on picks and on check-in time. A location system
 * property set during a test is cleared after each test.
 */
package com.teltalia.circle.ballgamecircle.ui.sports;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static com.teltalia.circle.ballgamecircle.EventFixtures.*;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveSportsDetailInfoActivityTest {
    BallCircleServer server;
    /**
     * Each user is created with a distinct phone number in setUp; tests switch between them with
     * login() and reopen the screen each time.
     */
    ServerStore.User me, owner, fan;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = user(server, "13800000401", "小李", "男");
        owner = user(server, "13800000402", "老王", "女");
        fan = user(server, "13800000403", "小张", "男");
    }

    @After
    public void tearDown() {
        // Clearing the property after every test, including ones that fail midway, stops a
        // location set in one test from affecting later ones.
        System.clearProperty("ballcircle.location");
    }

    @Test
    public void joinTheOwnerPicksAndAFanWatches() throws Exception {
        // With a 30-minute offset, check-in is allowed, unlike the 180-minute event in the last
        // test, which is refused as too early.
        ServerStore.LiveSports ls = liveSports(server.store(), owner, "篮球", "14", 30 * MINUTE);
        login(me);
        LiveSportsDetailInfoActivity detail = open(ls);
        Button apply = (Button) detail.findViewById(R.id.btn_apply);
        showsText(apply, "报名参加");
        apply.performClick();
        confirm("报名后，若被选中必须要赴约参战，否则将得到一个黑心。被选中前可以取消，确认报名吗？");
        showsText(apply, "取消报名");
        assertEquals(Collections.singletonList(me.id), ls.applicants);
        // Fetches the owner's notices and expects exactly one; its type, status, sender and record
        // id tie it to this application.
        List<EChatMsg> toOwner = notices(owner, 1);
        assertEquals(16, (int) toOwner.get(0).getType());
        assertEquals(1, (int) toOwner.get(0).getStatus());
        assertEquals(me.id, toOwner.get(0).getUser_id());
        assertEquals(ls.id, toOwner.get(0).getRecord_id());

        // The screen opened earlier was built for me, so after switching users it must be reopened
        // for the owner's view.
        login(owner);
        detail = open(ls);
        // me is the only applicant, so picking the first applicant picks me.
        pickFirstApplicant(detail);
        confirm("确定后将不可取消，确定吗？");
        final GridView battle = (GridView) detail.findViewById(R.id.gv_people_who_join_battle);
        // The grid is filled asynchronously, so the test waits until the adapter exists and holds
        // exactly the one chosen player.
        waitUntil("the player", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return battle.getAdapter() != null && battle.getAdapter().getCount() == 1;
            }
        });
        assertEquals(Collections.singletonList(me.id), ls.winners);
        List<EChatMsg> toMe = notices(me, 1);
        assertEquals(17, (int) toMe.get(0).getType());
        assertEquals(owner.id, toMe.get(0).getUser_id());
        assertEquals(ls.id, toMe.get(0).getRecord_id());

        login(fan);
        detail = open(ls);
        Button watch = (Button) detail.findViewById(R.id.btn_witness);
        // fan was not picked, so the screen offers watching instead of applying.
        showsText(watch, "报名围观");
        watch.performClick();
        confirm("确定报名围观此次竞技么？");
        waitForToast("您已报名围观成功，请点击发起人头像与发起人取得联系。");
        assertEquals(Collections.singletonList(fan.id), ls.watchers);
    }

    @Test
    public void aPlayerChecksInOnSiteEvaluatesAndReports() throws Exception {
        ServerStore.LiveSports ls = liveSports(server.store(), owner, "篮球", "14", 30 * MINUTE);
        // me is preloaded as a player and the owner as checked in, so the evaluation grid later
        // holds exactly one person: the owner.
        ls.winners.add(me.id);
        ls.checkedIn.add(owner.id);
        login(me);
        final LiveSportsDetailInfoActivity detail = open(ls);
        View checkIn = checkInButton(detail);
        //定位替身：离约定地点约 11 公里，再走到约 100 米处
        System.setProperty("ballcircle.location", FAR);
        // The property is changed between two clicks on the same open screen, and the outcomes
        // differ, so the location is read at each check-in attempt.
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        waitForSnackbar(detail, "您未到达约定地点不能实地签到");
        System.setProperty("ballcircle.location", NEAR);
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        waitForSnackbar(detail, "签到成功,今日首次签到+1积分");
        // The check-in adds one point; the evaluation below adds another, for a total of 2.
        assertEquals(1, me.points);

        final Button evaluate = (Button) detail.findViewById(R.id.btn_evaluate);
        // The evaluate button appears only after a successful check-in, so the test waits for it
        // to become visible.
        waitUntil("the evaluate button", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return evaluate.getVisibility() == View.VISIBLE;
            }
        });
        evaluate.performClick();
        confirm("确定要进行评价么？");
        View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        //评价框里是发起人，默认红心，点他的头像标记后确定
        GridView players = (GridView) popup.findViewById(R.id.gv_battle);
        assertEquals(1, players.getAdapter().getCount());
        // getView builds a fresh row from the adapter, and clicking its heart toggle marks the
        // owner before the popup is confirmed.
        players.getAdapter().getView(0, null, players).findViewById(R.id.iv_red_or_black).performClick();
        popup.findViewById(R.id.btn_confirm).performClick();
        waitForSnackbar(detail, "评论成功,今日首次评论+1积分");
        // The stored entry lists the evaluator, the evaluated user and the heart value.
        assertArrayEquals(new String[]{me.id, owner.id, "1"}, ls.hearts.get(0));
        assertEquals(2, me.points);
        showsText(evaluate, "已评价");

        detail.findViewById(R.id.iv_menu).performClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_report_view).performClick();
        // The report screen receives the event id as uid and 7 as type.
        Intent report = nextStarted(detail, ReportKindCategoryActivity.class);
        assertEquals(ls.id, report.getStringExtra("uid"));
        assertEquals(7, report.getIntExtra("type", 0));
    }

    @Test
    public void picksKeepToTheInviteCountAndOneMatchADayAndCheckInWaitsForTheTime() throws Exception {
        // inviteCount 1 with fan already a winner leaves no room, so picking me must fail at once.
        ServerStore.LiveSports full = liveSports(server.store(), owner, "篮球", "14", 60 * MINUTE);
        full.inviteCount = "1";
        full.winners.add(fan.id);
        full.applicants.add(me.id);
        // Takes the first ten characters of time(0) as the date of the owner's earlier pick, which
        // is what makes the pick on other hit the one-per-day limit.
        full.winDate = time(0).substring(0, 10);
        ServerStore.LiveSports other = liveSports(server.store(), owner, "足球", "15", 60 * MINUTE);
        other.applicants.add(me.id);
        login(owner);
        LiveSportsDetailInfoActivity detail = open(full);
        pickFirstApplicant(detail);
        // No confirm dialog appears here; the limit is reported directly, while the daily limit
        // below comes only after confirming.
        waitForSnackbar(detail, "已超过约战人数上限");
        detail = open(other);
        pickFirstApplicant(detail);
        confirm("确定后将不可取消，确定吗？");
        waitForToast("每天只能选定一场邀约");
        // The refused pick leaves the second event with no winners.
        assertEquals(0, other.winners.size());

        //参战者：约战三小时后才开始
        ServerStore.LiveSports later = liveSports(server.store(), owner, "网球", "12", 180 * MINUTE);
        // me is already a player, but the event starts 180 minutes from now, so check-in must be
        // refused.
        later.winners.add(me.id);
        login(me);
        detail = open(later);
        View checkIn = checkInButton(detail);
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        waitForSnackbar(detail, "还未到达竞技时间不能进行签到。");
        assertEquals(0, later.checkedIn.size());
    }

    /**
     * Builds a new activity on each call, so it reflects whoever is logged in at that moment.
     */
    private LiveSportsDetailInfoActivity open(ServerStore.LiveSports ls) {
        return Robolectric.buildActivity(LiveSportsDetailInfoActivity.class, new Intent().putExtra("sports_id", ls.id)).setup().get();
    }
}
