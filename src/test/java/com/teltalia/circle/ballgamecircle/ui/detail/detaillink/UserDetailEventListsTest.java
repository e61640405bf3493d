/*
 * Checks the invitation and match list pages of a user's profile, where menu items switch between
 * what the user published, what they signed up for and what they joined. Each test seeds the test
 * backend's store directly, opens the page for the logged-in user and walks the menu tabs,
 * asserting row counts and subjects. It then opens the same page for the other user to check the
 * layout shown to visitors. The server and both users are rebuilt in setUp() before every test.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.teltalia.circle.ballgamecircle.EventFixtures.*;
import static com.teltalia.circle.ballgamecircle.TestBackend.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDetailEventListsTest {
    /**
     * Replaced in setUp() for every test, so data seeded by one test does not reach the next
     * through this field.
     */
    BallCircleServer server;
    ServerStore.User me, owner;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = user(server, "13800000501", "小李", "男");
        owner = user(server, "13800000502", "老王", "女");
        // Every page below is viewed while logged in as me; building one for owner.id shows the
        // layout for someone else's page.
        login(me);
    }

    @Test
    public void invitationsPublishedSignedUpAndJoinedAndAnotherUsersPublished() throws Exception {
        invitation(server.store(), me, "篮球", "14", 60 * MINUTE);
        invitation(server.store(), owner, "网球", "12", 60 * MINUTE).applicants.add(me.id);
        ServerStore.Invitation chosen = invitation(server.store(), owner, "足球", "15", 60 * MINUTE);
        chosen.applicants.add(me.id);
        chosen.winner = me.id;
        UserDetailInvitationActivity page = Robolectric.buildActivity(UserDetailInvitationActivity.class, new Intent().putExtra("pageUid", me.id)).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        shows(list, 1);
        assertEquals("篮球", itemText(list, 0, R.id.tv_huodong));
        page.findViewById(R.id.menu_invitation_sign_up).performClick();
        shows(list, 2);
        assertEquals("足球", itemText(list, 0, R.id.tv_huodong));
        assertEquals("网球", itemText(list, 1, R.id.tv_huodong));
        // The join tab keeps only the invitation whose winner is me. Its tv_baoming reads "1", and
        // that invitation has one applicant.
        page.findViewById(R.id.menu_invitation_join).performClick();
        shows(list, 1);
        assertEquals("足球", itemText(list, 0, R.id.tv_huodong));
        assertEquals("1", itemText(list, 0, R.id.tv_baoming));

        //从自己的邀约发布新邀约，回来后显示发布的
        page.findViewById(R.id.add_filter_view).performClick();
        // The create entry sits in a popup opened by add_filter_view, found as the application's
        // latest popup window.
        shadowOf(page.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.invitation_create_note).performClick();
        // The new invitation goes into the store before the result is returned, so the reload that
        // follows RESULT_OK with result true can find it.
        invitation(server.store(), me, "台球", "13", 60 * MINUTE);
        returnResult(page, CityInvitationCreateActivity.class, Activity.RESULT_OK, new Intent().putExtra("result", true));
        shows(list, 2);
        assertEquals("台球", itemText(list, 0, R.id.tv_huodong));

        UserDetailInvitationActivity other = Robolectric.buildActivity(UserDetailInvitationActivity.class, new Intent().putExtra("pageUid", owner.id)).setup().get();
        // On another user's page ll_title is hidden, yet the list still shows both invitations
        // that user published.
        assertEquals(View.GONE, other.findViewById(R.id.ll_title).getVisibility());
        shows((RecyclerView) other.findViewById(R.id.recycler_view), 2);
    }

    @Test
    public void matchesPublishedSignedUpOrWatchedAndPlayed() throws Exception {
        liveSports(server.store(), me, "篮球", "14", 60 * MINUTE);
        liveSports(server.store(), owner, "网球", "12", 60 * MINUTE).applicants.add(me.id);
        liveSports(server.store(), owner, "足球", "15", 60 * MINUTE).winners.add(me.id);
        liveSports(server.store(), owner, "台球", "13", 60 * MINUTE).watchers.add(me.id);
        UserDetailSportsActivity page = Robolectric.buildActivity(UserDetailSportsActivity.class, new Intent().putExtra("pageUid", me.id)).setup().get();
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        shows(list, 1);
        assertEquals("篮球竞技", itemText(list, 0, R.id.tv_subject_name));
        page.findViewById(R.id.menu_invitation_sign_up).performClick();
        // The sign-up tab takes all three of the other user's matches, so being an applicant, a
        // winner or a watcher each counts.
        shows(list, 3);
        assertEquals("台球竞技", itemText(list, 0, R.id.tv_subject_name));
        page.findViewById(R.id.menu_invitation_join).performClick();
        // The join tab keeps only the match that has me among its winners.
        shows(list, 1);
        assertEquals("足球竞技", itemText(list, 0, R.id.tv_subject_name));

        UserDetailSportsActivity other = Robolectric.buildActivity(UserDetailSportsActivity.class, new Intent().putExtra("pageUid", owner.id)).setup().get();
        // Another user's page shows tv_title_other_user and that user's three matches.
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_title_other_user).getVisibility());
        shows((RecyclerView) other.findViewById(R.id.recycler_view), 3);
    }
}
