package com.teltalia.circle.ballgamecircle.ui.invitation;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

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
import static org.junit.Assert.assertEquals;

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
        final ServerStore.Invitation inv = invitation(server.store(), owner, "篮球", "14", 30 * MINUTE);
        login(me);
        InvitationDetailInfoActivity detail = open(inv);
        final Button apply = (Button) detail.findViewById(R.id.btn_apply);
        showsText(apply, "报名参加");
        apply.performClick();
        confirm("报名后，若被选中必须要赴约，否则将得到一个黑心。被选中前可以取消，确认报名吗？");
        showsText(apply, "取消报名");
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
            assertEquals(i == 1 ? 2 : 1, (int) toOwner.get(i).getStatus());
            assertEquals(me.id, toOwner.get(i).getUser_id());
            assertEquals(inv.id, toOwner.get(i).getRecord_id());
        }
        login(owner);
        detail = open(inv);
        final GridView people = (GridView) detail.findViewById(R.id.gv_people_who_take_part_in);
        waitUntil("the applicant", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return people.getChildCount() == 1;
            }
        });
        ((CheckBox) people.getChildAt(0).findViewById(R.id.cb_bianji)).performClick();
        confirm("确定后将不可取消，确定吗？");
        waitUntil("the confirmation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "确认成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(me.id, inv.winner);
        List<EChatMsg> toMe = notices(me, 1);
        assertEquals(15, (int) toMe.get(0).getType());
        assertEquals(owner.id, toMe.get(0).getUser_id());
        assertEquals("老王", toMe.get(0).getUser_nickname());
        assertEquals(inv.id, toMe.get(0).getRecord_id());
    }

    private InvitationDetailInfoActivity open(ServerStore.Invitation inv) {
        return Robolectric.buildActivity(InvitationDetailInfoActivity.class, new Intent().putExtra("city_id", inv.id)).setup().get();
    }

    private static void showsText(final Button button, final String text) throws Exception {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(button.getText().toString());
            }
        });
    }
}
