/*
 * Robolectric tests for the screen that lists one user's knowledge posts and the screen for
 * following a knowledge-post author, run against the in-memory server store set up by the shared
 * feed test base. Each test seeds the store, launches an activity with the user id as an Intent
 * extra, and polls with waitFor until the asynchronous load shows up in the views. The tests then
 * check what the server recorded. They cover deleting your own posts, read-only viewing of others'
 * posts, saving a follow, a scroll that repeats during paging, and a refresh that fails.
 */
package com.teltalia.circle.ballgamecircle.ui.detail.detaillink;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sevenheaven.iosswitch.ShSwitchView;
import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.circle.FeedTestBase;
import com.teltalia.circle.ballgamecircle.ui.web.WebViewActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 某人的知识贴列表与删除自己的知识贴，关注知识贴作者
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgePostsTest extends FeedTestBase {

    /**
     * Launches the list for pageUid and blocks until the adapter holds exactly count rows; the
     * null check is needed because the adapter is only attached after the first load.
     */
    UserDetailKnowledgePostActivity notes(String pageUid, final int count) throws Exception {
        UserDetailKnowledgePostActivity activity = Robolectric.buildActivity(UserDetailKnowledgePostActivity.class,
                new Intent().putExtra("pageUid", pageUid)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitFor(count + " notes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        return activity;
    }

    @Test
    public void browseAndDeleteKnowledgePosts() throws Exception {
        // Only knowledge posts by the page owner should be listed: of these four posts, the
        // friend's note and the ordinary post are excluded, which leaves 2.
        final ServerStore.Post first = note(me, "运球", "2020-01-01 10:00:00");
        note(me, "投篮", "2020-01-02 10:00:00");
        note(friend, "防守", "2020-01-03 10:00:00");
        store.addPost(me.id, "普通动态", "2020-01-04 10:00:00");

        final RecyclerView list = (RecyclerView) notes(me.id, 2).findViewById(R.id.recycler_view);
        // Newer notes come first, so the note dated the 2nd is row 0 and the older "运球" note is
        // row 1, which is the one deleted.
        assertEquals("投篮", ((TextView) item(list, 0).findViewById(R.id.title_view)).getText().toString());
        item(list, 1).findViewById(R.id.delete_view).performClick();
        confirm();
        waitFor("the note deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the store and the adapter must reflect the deletion, so the row count drops
                // from 2 to 1.
                return !store.posts.containsKey(first.F_id) && list.getAdapter().getItemCount() == 1;
            }
        });

        //别人的知识贴：只能看，点开是知识贴页面
        UserDetailKnowledgePostActivity others = notes(friend.id, 1);
        View row = item((RecyclerView) others.findViewById(R.id.recycler_view), 0);
        assertEquals(View.GONE, row.findViewById(R.id.delete_view).getVisibility());
        row.performClick();
        Intent page = shadowOf(others).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // "/RichText/" is 10 characters, so taking BASE_URL.length() + 10 characters compares only
        // the prefix and ignores the post id after it.
        assertEquals(RestManager.BASE_URL + "/RichText/", page.getStringExtra("url").substring(0, RestManager.BASE_URL.length() + 10));
    }

    @Test
    public void followKnowledgePostAuthor() throws Exception {
        final KnowledgePostFollowActivity activity = Robolectric.buildActivity(KnowledgePostFollowActivity.class,
                new Intent().putExtra("uid", friend.id)).setup().get();
        final Button follow = (Button) activity.findViewById(R.id.btn_follow);
        waitFor("the author card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "球友".equals(((TextView) activity.findViewById(R.id.tv_nick_name)).getText().toString());
            }
        });
        assertEquals("球友号: " + friend.ballFriendNum, ((TextView) activity.findViewById(R.id.tv_friend_number)).getText().toString());
        assertEquals("关注", follow.getText().toString());
        // Pressing follow and turning the switch on are both expected to be saved, as the two "1"
        // values in the stored row.
        follow.performClick();
        ((ShSwitchView) activity.findViewById(R.id.btn_friend_switch_view)).performClick();
        activity.findViewById(R.id.menu_confirm).performClick();
        waitFor("the setting saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The recorded follow row is follower id, author id and then the two flags.
        assertArrayEquals(new String[]{me.id, friend.id, "1", "1"}, store.knowledgeFollows.get(0));

        // A fresh activity must restore the saved follow state from the store, not from the
        // previous instance.
        final KnowledgePostFollowActivity again = Robolectric.buildActivity(KnowledgePostFollowActivity.class,
                new Intent().putExtra("uid", friend.id)).setup().get();
        waitFor("the following state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "取消关注".equals(((Button) again.findViewById(R.id.btn_follow)).getText().toString());
            }
        });
        assertTrue(((ShSwitchView) again.findViewById(R.id.btn_friend_switch_view)).isOn());
    }

    @Test
    public void scrollingOnAtTheEndWhileThePageLoadsAsksForItOnce() throws Exception {
        // Seeds 25 notes; starting at 10 keeps every seconds value two digits, so each timestamp
        // stays well-formed.
        for (int i = 10; i < 35; i++) {
            note(me, "笔记" + i, "2020-01-01 10:00:" + i);
        }
        final UserDetailKnowledgePostActivity activity = notes(me.id, 10);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Scrolls until row 9, the last row of the 10-item first page, is visible, which triggers
        // the next-page request.
        while (rows.findLastVisibleItemPosition() < 9) {
            list.scrollBy(0, 20);
        }
        //第二页还没回来，手指还在往上滑
        list.scrollBy(0, 5);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 20);
        // The wait and looper idle let any duplicate page request finish; a second load would push
        // the count to 30 instead of 20.
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedRefreshStopsTheSpinner() throws Exception {
        note(me, "运球", "2020-01-01 10:00:00");
        final UserDetailKnowledgePostActivity activity = notes(me.id, 1);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_widget);
        //登录已过期，下拉刷新
        me.token = "expired";
        // SwipeRefreshLayout keeps its refresh listener in a private field, so reflection is used
        // to fire onRefresh directly instead of simulating a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // With the expired token the refresh fails, and the spinner must still be turned off once
        // the loading view is hidden.
        waitFor("the refresh answered", () -> activity.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        assertFalse(refresh.isRefreshing());
    }
}
