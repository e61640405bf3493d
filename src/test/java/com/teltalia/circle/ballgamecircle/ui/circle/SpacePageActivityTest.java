/*
 * Robolectric tests for the friends' feed (SpacePageActivity) and its comment-notice list
 * (CommentListActivity), run against an in-process backend. Each test seeds posts, comments,
 * relations or local database rows through `store`, `comment`, `user` and `session`. It then opens
 * the activity with `open`, acts on rows of its RecyclerView, and polls with `waitFor` until the
 * server store, the chat server's offline queue or the local database shows the expected change.
 * Row 0 of `spaceItems` is the page header, so the newest post sits at position 1 and `open(n)`
 * counts the header. Private server state (`offline`, `routes`) is reached by reflection.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.soundcloud.android.crop.CropImageActivity;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleNotify;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsgDao;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ChatSocketServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.HomePageActivity;
import com.teltalia.circle.ballgamecircle.ui.LoginPageActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

import static com.teltalia.circle.ballgamecircle.TestBackend.snackbar;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpacePageActivityTest extends FeedTestBase {
    /**
     * Author id for a post that must refuse likes: likeAndUnlike befriends it and expects a click
     * on like for its post to show the "comments not allowed" snackbar.
     */
    static final String SYSTEM = "1000000000000000089";

    /**
     * Builds the activity through the full setup lifecycle, then blocks until the feed holds
     * exactly `items` entries, header included; for example, two seeded posts plus the header
     * means open(3). `items` must be at least 1, because the check reads position items - 1.
     */
    SpacePageActivity open(final int items) throws Exception {
        final SpacePageActivity activity = Robolectric.buildActivity(SpacePageActivity.class).setup().get();
        waitFor(items + " feed items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Length alone is not enough: the wait goes on until the last entry also carries
                // an F_id.
                return activity.spaceItems.size() == items && activity.spaceItems.get(items - 1).getF_id() != null;
            }
        });
        return activity;
    }

    void connectChat() throws Exception {
        // Connects the chat service through TestBackend; the comment test calls it before opening
        // the feed so comment notices can go over the chat link, and again after switching to the
        // owner's login.
        TestBackend.connect(service);
    }

    String title(SpacePageActivity activity, int position) {
        // Position counts the header row, so 1 is the newest post.
        return activity.spaceItems.get(position).getF_title();
    }

    @Test
    public void browseFriendsFeed() throws Exception {
        // Twelve friend posts, 动态10 to 动态21, whose seconds field equals i so they sort in that
        // order; open(11) then sees the header plus the ten newest, 动态21 at position 1 down to
        // 动态12 at position 10.
        for (int i = 10; i < 22; i++) {
            store.addPost(friend.id, "动态" + i, "2020-01-01 10:00:" + i);
        }
        // The stranger's post and the tag-restricted post are both newer than all twelve, so their
        // absence from position 1 shows that both were filtered out.
        ServerStore.User stranger = user("13800000003", "路人");
        store.addPost(stranger.id, "陌生人的动态", "2020-01-02 10:00:00");
        //只给某个标签看的动态，我不在标签里
        ServerStore.Post hidden = store.addPost(friend.id, "不给我看", "2020-01-02 11:00:00");
        hidden.auth = "no-such-tag";
        hidden.auth_type = "1";

        final SpacePageActivity activity = open(11);
        assertEquals("动态21", title(activity, 1));
        assertEquals("动态12", title(activity, 10));
        assertEquals("球友", activity.spaceItems.get(1).getF_nickname());
        //滑到底加载更早的
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // A scroll far past the content reaches the end and asks for the next page; the two
        // remaining posts bring the list to 13 entries, with 动态10 last at position 12.
        list.scrollBy(0, 100000);
        waitFor("older posts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.spaceItems.size() == 13;
            }
        });
        assertEquals("动态10", title(activity, 12));

        //有新动态发布时检查新的
        store.addPost(friend.id, "新动态", ServerStore.now());
        // A broadcast with this action makes the open feed query again, and the newly added post
        // must then reach position 1.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.friendscircle.utility.status_publish"));
        waitFor("the new post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新动态".equals(title(activity, 1));
            }
        });

        //再次进入先读本地缓存
        store.posts.clear();
        // With every server post removed, whatever this second activity shows can only come from
        // the local cache written during the first visit.
        SpacePageActivity again = open(10);
        assertEquals("新动态", title(again, 1));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        final ServerStore.Post post = store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        store.addPost(SYSTEM, "系统消息", "2020-01-01 09:00:00");
        store.befriend(me.id, SYSTEM);
        SpacePageActivity activity = open(3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);

        // The like toggle: the first click stores a comment row by me with comment_praise "1",
        // after which the row shows "我" (me) in its like list and the button reads "取消" (cancel);
        // a second click removes that row again.
        item(list, 1).findViewById(R.id.start_up_view).performClick();
        waitFor("the like", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.size() == 1 && "1".equals(post.comments.get(0).get("comment_praise"));
            }
        });
        assertEquals(me.id, post.comments.get(0).get("comment_userid"));
        assertEquals("我", ((TextView) item(list, 1).findViewById(R.id.like_list_view)).getText().toString());
        assertEquals("取消", ((TextView) item(list, 1).findViewById(R.id.tv_up)).getText().toString());

        item(list, 1).findViewById(R.id.start_up_view).performClick();
        waitFor("the unlike", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.isEmpty();
            }
        });
        //系统账号的动态不能点赞
        item(list, 2).findViewById(R.id.start_up_view).performClick();
        // The SYSTEM post is older, so it sits at position 2; its snackbar is read right after the
        // click with no wait, so the refusal must already be shown when the click returns.
        assertEquals("该用户的朋友圈不允许评论", snackbar(activity));
        assertTrue(post.comments.isEmpty());
    }

    @Test
    public void commentAndReplyReachThePostOwner() throws Exception {
        final ServerStore.Post post = store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        // The friend's own earlier comment is index 0, so my comment lands at index 1 and the
        // later reply at index 2.
        comment(post, friend, "今天状态不错");
        connectChat();
        SpacePageActivity activity = open(2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);

        item(list, 1).findViewById(R.id.start_comment_view).performClick();
        activity.commentEditView.setText("漂亮");
        activity.sendCommentView.performClick();
        waitFor("the comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.size() == 2;
            }
        });
        assertEquals("漂亮", post.comments.get(1).get("comment_text"));
        //点别人的评论回复他
        ((ViewGroup) item(list, 1).findViewById(R.id.comment_list_view)).getChildAt(0).performClick();
        // Clicking the friend's comment turns the input into a reply to that user, shown by the
        // hint "回复球友", which is built from the friend's nickname.
        assertEquals("回复球友", activity.commentEditView.getHint().toString());
        activity.commentEditView.setText("谢谢");
        activity.sendCommentView.performClick();
        waitFor("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return post.comments.size() == 3;
            }
        });
        // The stored reply puts the user being replied to in comment_userid and the replier, me,
        // in replay_userid; the rendered third line reads "我回复球友: 谢谢".
        assertEquals(friend.id, post.comments.get(2).get("comment_userid"));
        assertEquals(me.id, post.comments.get(2).get("replay_userid"));
        assertEquals("我回复球友: 谢谢",
                ((TextView) ((ViewGroup) item(list, 1).findViewById(R.id.comment_list_view)).getChildAt(2)).getText().toString());

        //评论通知由评论人的应用经聊天连接发出，等服务器为离线的主人存下两条
        final Field offline = ChatSocketServer.class.getDeclaredField("offline");
        offline.setAccessible(true);
        waitFor("the notices sent", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<?> queue = ((Map<String, List<?>>) offline.get(server.chat())).get(friend.id);
                return queue != null && queue.size() == 2;
            }
        });
        //动态的主人登录后收到两条评论通知，球迷圈页头显示
        service.destroy();
        // After my service is destroyed, logging in as the friend and reconnecting delivers the
        // queued notices, which are stored locally as two ECircleNotify rows.
        login(friend);
        connectChat();
        waitFor("the comment notices", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getECircleNotifyDao().count() == 2;
            }
        });
        // The owner's feed header then shows the notice bar with "2条新消息" (2 new messages), and the
        // local setting's space_read_count has become 2.
        SpacePageActivity owner = open(2);
        View header = item((RecyclerView) owner.findViewById(R.id.recycle_view), 0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.new_msg_notice_view).getVisibility());
        assertEquals("2条新消息", ((TextView) header.findViewById(R.id.unread_count_view)).getText().toString());
        assertEquals(2, (int) session.getELocalSettingDao().loadAll().get(0).getSpace_read_count());
        service.destroy();
    }

    @Test
    public void deleteOwnComment() throws Exception {
        final ServerStore.Post post = store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        comment(post, friend, "好球");
        comment(post, me, "写错了");
        final SpacePageActivity activity = open(2);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        ((ViewGroup) item(list, 1).findViewById(R.id.comment_list_view)).getChildAt(1).performLongClick();
        // Child 1 of the comment list is my comment "写错了", added after the friend's; long-pressing
        // it and choosing "删除" (delete) asks the server to remove it.
        chooseOption("删除");
        //服务器删掉后，应用收到答复才从列表里去掉
        waitFor("the comment deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both sides must drop to one comment: the server store and the activity's own
                // entry for the post.
                return post.comments.size() == 1 && activity.spaceItems.get(1).getF_comment().size() == 1;
            }
        });
        assertEquals("好球", post.comments.get(0).get("comment_text"));
        assertEquals(1, ((ViewGroup) item(list, 1).findViewById(R.id.comment_list_view)).getChildCount());
    }

    @Test
    public void deleteOwnPost() throws Exception {
        store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        final ServerStore.Post mine = store.addPost(me.id, "我的动态", "2020-01-01 11:00:00");
        final SpacePageActivity activity = open(3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        // My post is newer, so it sits at position 1 with a visible delete button, while the
        // friend's post at position 2 hides that button.
        assertEquals(View.GONE, item(list, 2).findViewById(R.id.delete_view).getVisibility());
        item(list, 1).findViewById(R.id.delete_view).performClick();
        confirm();
        waitFor("the post deleted", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !store.posts.containsKey(mine.F_id);
            }
        });
        // After deletion the feed holds only the header and the friend's post, and no cached
        // ESpaceMsg row keeps the deleted F_id.
        assertEquals(2, activity.spaceItems.size());
        assertEquals("好球", title(activity, 1));
        assertEquals(0, session.getESpaceMsgDao().queryBuilder().where(ESpaceMsgDao.Properties.F_id.eq(mine.F_id)).count());
    }

    @Test
    public void copyCollectAndReport() throws Exception {
        store.addPost(friend.id, "好球", "2020-01-01 10:00:00");
        // note creates a link post dated a day earlier, so it sits at position 2 and is pressed
        // through link_container_view instead of the text view.
        ServerStore.Post note = note(friend, "传球技巧", "2019-12-31 10:00:00");
        SpacePageActivity activity = open(3);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);

        item(list, 1).findViewById(R.id.text_msg_view).performLongClick();
        // Copy puts the post text on the system clipboard and shows "已复制" (copied).
        chooseOption("复制");
        assertEquals("已复制", snackbar(activity));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("好球", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        item(list, 1).findViewById(R.id.text_msg_view).performLongClick();
        chooseOption("收藏");
        // Collecting a text post stores its title, type "1" and the author's id as set_id; the
        // "收藏成功" (collected) snackbar is then awaited.
        assertEquals("好球", collected(1).get("title"));
        assertEquals("1", store.collections.get(0).get("type"));
        assertEquals(friend.id, store.collections.get(0).get("set_id"));
        waitFor("the snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "收藏成功".equals(snackbar(activity));
            }
        });

        item(list, 2).findViewById(R.id.link_container_view).performLongClick();
        chooseOption("收藏");
        // For the link post, the collected url is the note's relative page_url prefixed with
        // RestManager.BASE_URL.
        assertEquals(RestManager.BASE_URL + note.info.get("page_url"), collected(2).get("url"));

        item(list, 1).findViewById(R.id.text_msg_view).performLongClick();
        chooseOption("举报");
        // Report opens ReportKindCategoryActivity with the post's author as uid and type 2.
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(friend.id, report.getStringExtra("uid"));
        assertEquals(2, report.getIntExtra("type", -1));
    }

    @Test
    public void changeFeedCover() throws Exception {
        // open(1) waits only for the header because no posts are seeded; the cover image lives on
        // that header row.
        final SpacePageActivity activity = open(1);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        item(list, 0).findViewById(R.id.space_bg_view).performLongClick();
        Intent choose = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalImageChooseActivity.class.getName(), choose.getComponent().getClassName());
        //选图界面返回一张图，裁剪界面把裁好的图写到 tempFile
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("cover.png"));
        // The chooser result carries the picked file paths under "paths", and the activity answers
        // it by starting the crop screen.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen never runs under the test, so the picture is copied by hand to
        // activity.tempFile, which the activity reads once the crop result arrives.
        HelperUtility.saveCopyTo(new File(paths.get(0)), activity.tempFile);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor("the cover saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "修改成功".equals(snackbar(activity));
            }
        });
        // The upload leaves the new cover path in my user info, that path names a stored file, and
        // the cached header row (Is_local_header) carries the same path.
        String cover = me.info.get("user_circleOfFriendImg");
        assertTrue(store.files.containsKey(cover));
        ESpaceMsg header = session.getESpaceMsgDao().queryBuilder().where(ESpaceMsgDao.Properties.Is_local_header.eq(true)).unique();
        assertEquals(cover, header.getUserInfo().getUser_circleOfFriendImg());
    }

    @Test
    public void readCommentNotifications() throws Exception {
        ServerStore.Post post = store.addPost(me.id, "我的动态", "2020-01-01 10:00:00");
        comment(post, friend, "第一条");
        // Two comments exist, but the notice row inserted next names only the second one by its
        // comment_id, and that choice decides what the comment list shows first.
        Map<String, String> second = comment(post, friend, "第二条");
        //聊天服务收到的评论通知
        session.getECircleNotifyDao().insert(new ECircleNotify(null, post.F_id, second.get("comment_id"), friend.info.get("user_img")));
        ELocalSetting setting = new ELocalSetting();
        setting.setSpace_read_count(1);
        session.getELocalSettingDao().insert(setting);
        // An EFirstLogin row with every counter 0 and the flag false is in place before
        // HomePageActivity starts; with the notice row present, its ctv_space badge is visible.
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ctv_space).getVisibility());

        SpacePageActivity activity = open(2);
        item((RecyclerView) activity.findViewById(R.id.recycle_view), 0).findViewById(R.id.new_msg_notice_view).performClick();
        // Idling the main looper lets work posted by the click run before the checks: the badge
        // turns INVISIBLE, every notice row is deleted and CommentListActivity is started.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ctv_space).getVisibility());
        assertEquals(0, session.getECircleNotifyDao().count());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), next.getComponent().getClassName());

        //只列出通知里的评论，“查看全部”列出全部
        final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, next).setup().get();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycle_view);
        // The list opens with two rows, the notified comment "第二条" and a row that loads the rest;
        // tapping that row reloads with every comment, after which both rows are of view type 0.
        waitFor("the notified comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("第二条", ((TextView) item(list, 0).findViewById(R.id.comment_text_view)).getText().toString());
        item(list, 1).performClick();
        waitFor("all comments", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 2 && list.getAdapter().getItemViewType(1) == 0;
            }
        });
        // Clearing from the menu and confirming empties the list and records both comments in the
        // store's clearedNotices.
        comments.findViewById(R.id.menu_clear_up).performClick();
        confirm();
        waitFor("the list cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 0;
            }
        });
        assertEquals(2, store.clearedNotices.size());
    }

    @Test
    public void aFailedLoadOfMoreCommentsTakesItsSpinnerAway() throws Exception {
        // Twelve comments on my post make a first page of ten, which leaves two for a second page
        // that this test makes fail.
        ServerStore.Post post = store.addPost(me.id, "我的动态", "2020-01-01 10:00:00");
        for (int i = 0; i < 12; i++) {
            comment(post, friend, "评论" + i);
        }
        final CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycle_view);
        waitFor("the first page", () -> comments.comments.size() == 10);
        //网络断了：加载下一页失败
        Field field = server.getClass().getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, BallCircleServer.Handler> routes = (Map<String, BallCircleServer.Handler>) field.get(server);
        BallCircleServer.Handler about = routes.put("/main_teltalia#GetAboutComment", request -> { throw new IllegalStateException("offline"); });
        try {
            list.scrollBy(0, 10000);
            // isLoading must be set as soon as the scroll asks for more, and must clear after the
            // failure; once the looper runs the pending adapter changes, the list still holds
            // exactly the ten comments with no loading row left.
            assertTrue(comments.isLoading);
            waitFor("the load failed", () -> !comments.isLoading);
        } finally {
            routes.put("/main_teltalia#GetAboutComment", about);
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(10, list.getAdapter().getItemCount());
    }

    @Test
    public void postsHiddenByFriendSettings() throws Exception {
        // The hiding flags sit on directional relations: isHeSeeMy on friend to me and isMySeeHe
        // on me to the classmate. Together they leave the header plus my post, so open(2).
        store.addPost(me.id, "我的动态", "2020-01-01 10:00:00");
        store.addPost(friend.id, "不让我看", "2020-01-01 11:00:00");
        ServerStore.User other = user("13800000003", "老同学");
        store.befriend(me.id, other.id);
        store.addPost(other.id, "我不看他的", "2020-01-01 12:00:00");
        //好友设置了不让我看他的动态；我设置了不看老同学的动态
        store.relation(friend.id, me.id).isHeSeeMy = "1";
        store.relation(me.id, other.id).isMySeeHe = "1";
        SpacePageActivity activity = open(2);
        assertEquals("我的动态", title(activity, 1));
    }

    @Test
    public void visitorIsSentToLogin() {
        //游客账号（启动时 loadAvailableLoginAccount 建的）
        session.getEAccountDao().deleteAll();
        // With only this account row and the chat service created, the feed starts
        // LoginPageActivity with back=1 and finishes itself within setup, so no wait is needed.
        session.getEAccountDao().insert(new EAccount(null, "", "", null, true, true));
        Robolectric.buildService(SocketChatService.class).create();
        SpacePageActivity activity = Robolectric.buildActivity(SpacePageActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("back", 0));
        assertTrue(activity.isFinishing());
    }
}
