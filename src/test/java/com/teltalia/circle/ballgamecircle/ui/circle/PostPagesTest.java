/*
 * Tests a user's personal feed page and a single post's detail page against the test server. Pages
 * are opened through personalPage and detailPage, which wait for server data to show before a test
 * clicks anything. The tests check that a non-friend's view of a feed stops after the ten newest
 * posts, that friends can page further back, that likes, comments and collecting of images and
 * note pages reach the server, that a system account's post refuses likes and comments, and that
 * only one's own post offers deletion.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static com.teltalia.circle.ballgamecircle.TestBackend.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * 某人的动态页与一条动态的详情页
 */
@RunWith(RobolectricTestRunner.class)
public class PostPagesTest extends FeedTestBase {

    /**
     * Waits until spaceItems has exactly items entries and entry 0 carries user info, so both the
     * posts and the owner's profile have arrived.
     */
    PersonalPageActivity personalPage(String uid, final int items) throws Exception {
        final PersonalPageActivity activity = Robolectric.buildActivity(PersonalPageActivity.class,
                new Intent().putExtra("uid", uid)).setup().get();
        waitFor(items + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.spaceItems.size() == items && activity.spaceItems.get(0).getUserInfo() != null;
            }
        });
        return activity;
    }

    /**
     * The page counts as loaded once the author name is shown.
     */
    DetailPageActivity detailPage(ServerStore.Post post) throws Exception {
        final DetailPageActivity activity = Robolectric.buildActivity(DetailPageActivity.class,
                new Intent().putExtra("mid", post.F_id)).setup().get();
        waitFor("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.nameView.getText().length() > 0;
            }
        });
        return activity;
    }

    @Test
    public void personalFeedShowsTenToNonFriends() throws Exception {
        ServerStore.User owner = user("13800000003", "路人");
        owner.info.put("user_isSeeTenPic", "1");
        // Twelve posts whose timestamps differ only in the seconds, 10 to 21, so 动态21 is the
        // newest and 动态10 the oldest.
        for (int i = 10; i < 22; i++) {
            store.addPost(owner.id, "动态" + i, "2020-01-01 10:00:" + i);
        }
        // 12 entries for a non-friend: entry 0 carries user info, entry 1 is the newest post 动态21,
        // and entry 11 is flagged isTen and drawn as view type 5, leaving ten entries from 1 to
        // 10.
        PersonalPageActivity activity = personalPage(owner.id, 12);
        assertEquals("路人", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        assertEquals("动态21", activity.spaceItems.get(1).getF_title());
        assertTrue(activity.spaceItems.get(11).isTen());
        assertEquals(5, ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter().getItemViewType(11));

        //好友看得到全部，往下滑加载更早的
        store.befriend(me.id, owner.id);
        // As a friend the page first holds 11 entries, the user entry plus ten posts; scrolling
        // far past the end loads 动态11 and 动态10, giving 13 entries with 动态10 at index 12.
        final PersonalPageActivity friendView = personalPage(owner.id, 11);
        ((RecyclerView) friendView.findViewById(R.id.recycle_view)).scrollBy(0, 100000);
        waitFor("older posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return friendView.spaceItems.size() == 13 && "动态10".equals(friendView.spaceItems.get(12).getF_title());
            }
        });
    }

    @Test
    public void onePostInDetail() throws Exception {
        final ServerStore.Post post = store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        // The image path is the friend's avatar, which the base class put in the server's file
        // map.
        post.F_imgs = friend.info.get("user_img");
        comment(post, friend, "自己顶");
        final DetailPageActivity activity = detailPage(post);
        assertEquals("球友", activity.nameView.getText().toString());
        assertEquals("好球", activity.textMsgView.getText().toString());
        assertEquals(1, activity.commentListView.getChildCount());

        activity.startUpView.performClick();
        // A like is stored on the server as a second comments entry with comment_praise "1".
        waitFor("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.size() == 2 && "1".equals(post.comments.get(1).get("comment_praise"));
            }
        });
        activity.startCommentView.performClick();
        activity.commentEditView.setText("漂亮");
        activity.sendCommentView.performClick();
        waitFor("the comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.size() == 3 && "漂亮".equals(post.comments.get(2).get("comment_text"));
            }
        });
        // The server now holds three entries, the seeded comment, the like and the new comment,
        // yet the list shows two rows, so the like is not drawn as a comment row.
        assertEquals(2, activity.commentListView.getChildCount());

        activity.imageViewR11.performLongClick();
        chooseOption("收藏");
        // Collecting a post image saves it with type "2" and the image path as its url.
        assertEquals("2", collected(1).get("type"));
        assertEquals(post.F_imgs, store.collections.get(0).get("url"));

        //自己写的知识贴：收藏本服务器上的页面
        ServerStore.Post note = note(friend, "传球技巧", "2020-01-02 10:00:00");
        detailPage(note).linkContainerView.performLongClick();
        chooseOption("收藏");
        // For a note, the collected url is the full address: BASE_URL followed by the page_url
        // path.
        assertEquals(RestManager.BASE_URL + note.info.get("page_url"), collected(2).get("url"));

        //四张图排成两行，第二行第二张是第四张图
        ServerStore.Post four = store.addPost(friend.id, "四张", "2020-01-03 10:00:00");
        // F_imgs is comma-separated, one path per image.
        four.F_imgs = "/upload/a.png,/upload/b.png,/upload/c.png,/upload/d.png";
        detailPage(four).imageViewR22.performLongClick();
        chooseOption("收藏");
        assertEquals("/upload/d.png", collected(3).get("url"));
    }

    @Test
    public void systemPostRefusesLikesAndComments() throws Exception {
        ServerStore.Post post = store.addPost(SpacePageActivityTest.SYSTEM, "系统消息", "2020-01-01 10:00:00");
        store.befriend(me.id, SpacePageActivityTest.SYSTEM);
        DetailPageActivity activity = Robolectric.buildActivity(DetailPageActivity.class,
                new Intent().putExtra("mid", post.F_id)).setup().get();
        waitFor("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "系统消息".equals(activity.textMsgView.getText().toString());
            }
        });
        // The snackbars are read right after each click without waiting, and post.comments stays
        // empty, so neither action reaches the server.
        activity.startUpView.performClick();
        assertEquals("该用户的朋友圈不允许点赞", snackbar(activity));
        activity.startCommentView.performClick();
        assertEquals("该用户的朋友圈不允许评论", snackbar(activity));
        assertTrue(post.comments.isEmpty());
    }

    @Test
    public void deleteOwnPostFromDetail() throws Exception {
        final ServerStore.Post post = store.addPost(me.id, "我的动态", "2020-01-01 10:00:00");
        // The friend's post is created up front and only opened after the deletion, to check the
        // delete button's visibility.
        ServerStore.Post others = store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        final DetailPageActivity activity = detailPage(post);
        activity.deleteView.performClick();
        confirm();
        //服务器删掉后，应用收到答复才关掉详情页
        waitFor("the post deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !store.posts.containsKey(post.F_id) && activity.isFinishing();
            }
        });
        assertTrue(activity.isFinishing());
        //别人的动态不显示删除
        assertEquals(android.view.View.GONE, detailPage(others).deleteView.getVisibility());
    }
}
