/*
 * Exercises the invitation detail screen against the test backend. One user applies and cancels,
 * and the owner picks the applicant, checks in on site, evaluates and reports. It also covers the
 * refusals for a second confirmation on the same day, for check-in with no chosen attendee, and
 * for check-in too early. Each test seeds invitations in the server store, logs in as one side,
 * opens the screen with open and answers its confirmation dialogs. It then compares toasts,
 * snackbars and the Invitation object shared with the server. Check-in reads the location from the
 * ballcircle.location system property, which tearDown clears so it does not carry into other
 * tests.
 */
package com.teltalia.circle.ballgamecircle.ui.invitation;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static com.teltalia.circle.ballgamecircle.EventFixtures.*;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationDetailInfoActivityTest {
    BallCircleServer server;
    ServerStore.User me, owner;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = user(server, "13800000101", "小李", "男");
        owner = user(server, "13800000102", "老王", "女");
    }

    @After
    public void tearDown() {
        System.clearProperty("ballcircle.location");
    }

    @Test
    public void applyCancelAndTheOwnerConfirms() throws Exception {
        // The offset sets how far from now the event starts. 30 minutes still allows check-in in
        // the next test, while 180 minutes is refused as too early.
        final ServerStore.Invitation inv = invitation(server.store(), owner, "篮球", "14", 30 * MINUTE);
        login(me);
        InvitationDetailInfoActivity detail = open(inv);
        final Button apply = (Button) detail.findViewById(R.id.btn_apply);
        showsText(apply, "报名参加");
        apply.performClick();
        confirm("报名后，若被选中必须要赴约，否则将得到一个黑心。被选中前可以取消，确认报名吗？");
        showsText(apply, "取消报名");
        // Applying appends me to the shared applicants list.
        assertEquals(Collections.singletonList(me.id), inv.applicants);
        apply.performClick();
        confirm("确定取消报名邀约么？");
        showsText(apply, "报名参加");
        apply.performClick();
        confirm("报名后，若被选中必须要赴约，否则将得到一个黑心。被选中前可以取消，确认报名吗？");
        showsText(apply, "取消报名");

        //发布者收到报名、取消、报名三条通知，选定报名者
        List<EChatMsg> toOwner = notices(owner, 3);
        assertEquals(3, toOwner.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(14, (int) toOwner.get(i).getType());
            // The middle notice, the cancel, carries status 2, and both applications carry 1.
            assertEquals(i == 1 ? 2 : 1, (int) toOwner.get(i).getStatus());
            assertEquals(me.id, toOwner.get(i).getUser_id());
            assertEquals(inv.id, toOwner.get(i).getRecord_id());
        }
        login(owner);
        detail = open(inv);
        // The screen is reopened after logging in as the owner so it shows the owner's controls.
        pickFirstApplicant(detail);
        confirm("确定后将不可取消，确定吗？");
        waitForToast("确认成功");
        assertEquals(me.id, inv.winner);
        List<EChatMsg> toMe = notices(me, 1);
        assertEquals(15, (int) toMe.get(0).getType());
        assertEquals(owner.id, toMe.get(0).getUser_id());
        assertEquals("老王", toMe.get(0).getUser_nickname());
        assertEquals(inv.id, toMe.get(0).getRecord_id());
    }

    @Test
    public void theOwnerChecksInOnSiteEvaluatesAndReports() throws Exception {
        ServerStore.Invitation inv = invitation(server.store(), owner, "篮球", "14", 30 * MINUTE);
        inv.applicants.add(me.id);
        inv.winner = me.id;
        login(owner);
        final InvitationDetailInfoActivity detail = open(inv);
        View checkIn = checkInButton(detail);
        //定位替身：离约定地点约 11 公里，再走到约 100 米处
        System.setProperty("ballcircle.location", FAR);
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        // The far location is refused with a snackbar, and no check-in or points are recorded.
        assertEquals("您未到达约定地点不能实地签到", snackbar(detail));
        System.setProperty("ballcircle.location", NEAR);
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        waitForToast("实地签到成功,今日首次签到+2积分。");
        assertEquals(Collections.singletonList(owner.id), inv.checkedIn);
        // The first check-in of the day gives 2 points, and the owner is listed as checked in.
        assertEquals(2, owner.points);

        final Button evaluate = (Button) detail.findViewById(R.id.btn_evaluate);
        assertEquals(View.VISIBLE, evaluate.getVisibility());
        evaluate.performClick();
        shadowOf(getMainLooper()).idle();
        // iv_hong_xin in the evaluation popup gives a heart. The store records [from, to, "1"] and
        // adds one point, taking the total from 2 to 3.
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.iv_hong_xin).performClick();
        waitUntil("the evaluation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "评价成功+1积分。".equals(ShadowToast.getTextOfLatestToast()) && "已评价".equals(evaluate.getText().toString());
            }
        });
        assertArrayEquals(new String[]{owner.id, me.id, "1"}, inv.hearts.get(0));
        assertEquals(3, owner.points);

        detail.findViewById(R.id.iv_menu).performClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_report_view).performClick();
        // A report on an invitation passes its id under "uid" and type 6.
        Intent report = nextStarted(detail, ReportKindCategoryActivity.class);
        assertEquals(inv.id, report.getStringExtra("uid"));
        assertEquals(6, report.getIntExtra("type", 0));
    }

    @Test
    public void oneConfirmADayAndCheckInNeedsAnAttendeeAndTheTime() throws Exception {
        ServerStore.Invitation confirmed = invitation(server.store(), owner, "网球", "12", 60 * MINUTE);
        confirmed.applicants.add(me.id);
        confirmed.winner = me.id;
        // winDate is the first ten characters of time(0), so the owner already confirmed another
        // invitation today.
        confirmed.winDate = time(0).substring(0, 10);
        ServerStore.Invitation inv = invitation(server.store(), owner, "篮球", "14", 30 * MINUTE);
        inv.applicants.add(me.id);
        login(owner);
        InvitationDetailInfoActivity detail = open(inv);
        pickFirstApplicant(detail);
        confirm("确定后将不可取消，确定吗？");
        assertEquals("每天只能选定一场邀约", ShadowToast.getTextOfLatestToast());
        // winner stays empty after the refusal.
        assertEquals("", inv.winner);
        detail.findViewById(R.id.btn_check_in).performClick();
        confirm("确定要进行实地签到么？");
        // With no winner chosen, the owner's check-in is refused with this snackbar.
        assertEquals("您还未选择邀约对象不能进行签到。", snackbar(detail));

        //选中的参加者：活动三小时后才开始
        ServerStore.Invitation later = invitation(server.store(), owner, "足球", "15", 180 * MINUTE);
        later.applicants.add(me.id);
        later.winner = me.id;
        login(me);
        detail = open(later);
        View checkIn = checkInButton(detail);
        checkIn.performClick();
        confirm("确定要进行实地签到么？");
        assertEquals("还未到达约定时间不能进行签到。", snackbar(detail));
        // The early attempt records no check-in.
        assertEquals(0, later.checkedIn.size());
    }

    private InvitationDetailInfoActivity open(ServerStore.Invitation inv) {
        // The invitation id travels in the city_id extra.
        return Robolectric.buildActivity(InvitationDetailInfoActivity.class, new Intent().putExtra("city_id", inv.id)).setup().get();
    }
}
