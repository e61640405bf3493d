/*
 * Shared base for the feed tests: before each test it resets the backend, creates two befriended
 * users whose avatar paths point at image bytes in the server's file map, and logs in as the
 * first. Subclasses open pages on top of that and use the helpers to seed posts, comments and
 * pictures, to wait for server-side results such as collections, and to drive lists and dialogs,
 * idling the main looper after each action so posted work runs.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * 球迷圈测试共用：两个互为好友的用户，以“我”登录；服务器上的头像是真的 PNG
 */
public abstract class FeedTestBase {
    /**
     * Base64 image bytes, decoded both for every seeded user's avatar file on the server and for
     * pictures written by picture().
     */
    protected static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    protected BallCircleServer server;
    protected ServerStore store;
    protected DaoSession session;
    protected ServerStore.User me, friend;
    protected ServiceController<SocketChatService> service;

    @Before
    public void setUpFeed() throws Exception {
        server = TestBackend.reset();
        store = server.store();
        session = TestBackend.session();
        me = user("13800000001", "我");
        friend = user("13800000002", "球友");
        store.befriend(me.id, friend.id);
        login(me);
    }

    /**
     * Creates a server user with password md5("secret"), a token and a nickname. The avatar path
     * is derived from the phone, e.g. phone 123 gives user_img "/upload/123.png", and the decoded
     * bytes are stored under that same key so the avatar path resolves to a file.
     */
    protected ServerStore.User user(String phone, String nickname) {
        ServerStore.User user = store.addUser(phone, ServerStore.md5("secret"));
        user.token = "token-" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_img", "/upload/" + phone + ".png");
        store.files.put("/upload/" + phone + ".png", Base64.decode(PNG, Base64.DEFAULT));
        return user;
    }

    //登录后的状态：账号记录、聊天服务读到的账号、首页存下的自己的联系人
    protected void login(ServerStore.User user) {
        // Emptying the account table first leaves the given user as the only account; contacts are
        // not cleared, so after a second login both self contacts are present.
        session.getEAccountDao().deleteAll();
        session.getEAccountDao().insert(new EAccount(null, user.id, user.token, null, true, false));
        EContact self = new EContact();
        self.setUid(user.id);
        self.setNickname(user.nickname());
        session.getEContactDao().insert(self);
        service = Robolectric.buildService(SocketChatService.class).create();
    }

    //相册里的一张图片（选图界面返回的路径）
    protected static String picture(String name) throws Exception {
        // Writes the image into the app's files directory, overwriting any file of the same name,
        // and returns the absolute path for use in a "paths" extra.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Base64.decode(PNG, Base64.DEFAULT));
        }
        return file.getAbsolutePath();
    }

    //作者自己写的知识贴（F_type 2，页面在本服务器的 /RichText/ 下）
    protected ServerStore.Post note(ServerStore.User author, String title, String date) {
        // The post starts with empty text; its F_id fixes the page URL, e.g. F_id 42 gives
        // page_url "/RichText/42.html", and its cover is the author's avatar path.
        ServerStore.Post post = store.addPost(author.id, "", date);
        post.F_type = "2";
        post.info.put("info_title", title);
        post.info.put("img_url", author.info.get("user_img"));
        post.info.put("page_url", "/RichText/" + post.F_id + ".html");
        return post;
    }

    //服务器上已有的一条评论（CommentDetail 字段）
    protected Map<String, String> comment(ServerStore.Post post, ServerStore.User by, String text) {
        Map<String, String> comment = new LinkedHashMap<>();
        // Praise starts at "0" and replay_userid is empty; adding the map to post.comments puts
        // the comment on the server before any page loads it.
        comment.put("comment_id", store.newId());
        comment.put("f_id", post.F_id);
        comment.put("CRTDATE", ServerStore.now());
        comment.put("comment_userid", by.id);
        comment.put("comment_username", by.nickname());
        comment.put("comment_praise", "0");
        comment.put("comment_text", text);
        comment.put("replay_userid", "");
        post.comments.add(comment);
        return comment;
    }

    //等第 count 条收藏存到服务器，返回它
    protected Map<String, String> collected(final int count) throws Exception {
        // Waits for the collection list to reach exactly count entries and returns the newest at
        // index count - 1, e.g. collected(2) returns get(1); count must be at least 1, so tests
        // call it once per new collection, in order.
        waitFor(count + " collections", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.collections.size() == count;
            }
        });
        return store.collections.get(count - 1);
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestBackend.waitUntil(what, condition);
    }

    //列表第 position 项的视图（先让列表完成布局）
    protected static View item(RecyclerView list, int position) {
        shadowOf(getMainLooper()).idle();
        // Exact specs of 1080 by 100000 px give the list room to lay out holders for every item a
        // test needs; for a position that is not laid out, findViewHolderForAdapterPosition
        // returns null and reading itemView throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    //点选最近弹出的列表对话框中的一项
    protected static void chooseOption(String option) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.ListView list = ((AlertDialog) dialog).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i).toString())) {
                // The latest dialog must be an AlertDialog with a list whose items match by exact
                // toString() text; performItemClick with a null view and i as both position and id
                // fires the list's item click listener.
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    //点最近弹出的对话框的确定按钮
    protected static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first TextView under root whose text equals the given text
     * exactly, or null when none matches; a subtree that matches is searched a second time to
     * return its result.
     */
    protected static TextView findText(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return (TextView) child;
            if (child instanceof ViewGroup && findText((ViewGroup) child, text) != null) return findText((ViewGroup) child, text);
        }
        return null;
    }
}
