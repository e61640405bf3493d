/*
 * Exercises WebViewActivity under Robolectric against the in-process test backend. setUp resets
 * the backend, adds two users and logs one in, then stores a knowledge post by the other user
 * together with its HTML page. It launches the activity with the page url, title and author uid,
 * and reports the page title through the WebChromeClient. The tests then pass link urls to the
 * WebViewClient or click top-right menu items through menu(). They check the started intents, the
 * clipboard, the backend store and the snackbar text that snackbar() digs out of the window.
 * Results written by the backend are polled for with TestBackend.waitUntil.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.R.id;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.detail.detaillink.KnowledgePostFollowActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ChatSelectActivity;
import com.teltalia.circle.ballgamecircle.ui.extra.ReportKindCategoryActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.ImageGalleryActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.ExternalLinkEditActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * All five fields are rebuilt by setUp before each test, so tests share no objects.
     */
    BallCircleServer server;
    ServerStore.User me, author;
    ServerStore.Post post;
    WebViewActivity activity;
    WebView webView;

    @Before
    public void setUp() throws Exception {
        // The returned server's store is what later assertions read, such as collections.get(0)
        // and today(...), so it holds only what this test adds.
        server = TestBackend.reset();
        // The store keeps the password as the MD5 of the plain text, the same helper used for both
        // users.
        me = server.store().addUser("13800000401", ServerStore.md5("secret"));
        me.token = "token-401";
        author = server.store().addUser("13800000402", ServerStore.md5("secret"));
        author.info.put("user_nickname", "作者");
        // Only me is logged in. Author is the page owner: its id goes out as the uid extra and
        // comes back as the collection's set_id and the follow target.
        TestBackend.login(me);
        //作者写的知识帖：F_type 2，页面在 /RichText/ 下（页面本身由测试放进服务器）
        post = new ServerStore.Post();
        post.F_id = server.store().newId();
        post.F_user = author.id;
        post.F_type = "2";
        post.CRTDATE = ServerStore.now();
        post.info.put("info_title", "传球技巧");
        // page_url is relative. Every expected absolute url below is RestManager.BASE_URL followed
        // by this path.
        post.info.put("page_url", "/RichText/" + post.F_id + ".html");
        server.store().posts.put(post.F_id, post);
        // The page holds two special links. One is _teltalia_img&<comma-separated image
        // paths>&<number> and the other is _teltalia_people&<uid>. The tests send these same urls
        // straight to shouldOverrideUrlLoading.
        server.store().files.put(post.info.get("page_url"), ("<html><title>传球技巧</title><body>"
                + "<a href='/RichText/_teltalia_img&/upload/a.jpg,/upload/b.jpg&2'><img src='/upload/a.jpg'></a>"
                + "<a href='/RichText/_teltalia_people&" + author.id + "'>作者</a></body></html>").getBytes(StandardCharsets.UTF_8));

        // setup() drives the activity through create, start and resume, so the WebView has already
        // been handed its first url when this returns.
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("url", post.info.get("page_url")).putExtra("title", "传球技巧").putExtra("uid", author.id)).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_view);
        //网页载入完成，标题来自页面
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "传球技巧");
    }

    @Test
    public void knowledgePostLinksOpenGalleryAndAuthor() {
        String page = RestManager.BASE_URL + post.info.get("page_url");
        // The loaded url is the absolute page url with the logged-in user's id appended as
        // user_id, not the author's.
        assertEquals(page + "?user_id=" + me.id, shadowOf(webView).getLastLoadedUrl());
        assertEquals("传球技巧", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());

        //点页面里的图片链接
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                RestManager.BASE_URL + "/RichText/_teltalia_img&/upload/a.jpg,/upload/b.jpg&2");
        // getNextStartedActivity removes the intent it returns, so each check sees only the intent
        // started by the click just before it.
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The comma list "/upload/a.jpg,/upload/b.jpg" becomes a two-item urls list, and the
        // trailing number 2 arrives as index 1, one less than in the link.
        assertEquals(Arrays.asList("/upload/a.jpg", "/upload/b.jpg"), gallery.getStringArrayListExtra("urls"));
        assertEquals(1, gallery.getIntExtra("index", -1));

        //点作者
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                RestManager.BASE_URL + "/RichText/_teltalia_people&" + author.id);
        Intent follow = shadowOf(activity).getNextStartedActivity();
        assertEquals(KnowledgePostFollowActivity.class.getName(), follow.getComponent().getClassName());
        // The uid from _teltalia_people&<uid> is passed on unchanged.
        assertEquals(author.id, follow.getStringExtra("uid"));
    }

    @Test
    public void shareOutsideGivesPointsOnceADay() throws Exception {
        //Umeng 替身：手机上没有装微信/QQ/微博，分享回调报错
        menu(R.id.share_to_wechat_circle_view);
        menu(R.id.share_to_qq_view);
        // The share records reach the backend off the main thread, so the test polls until the
        // day's NoteOutCRT count for me reaches 2.
        TestBackend.waitUntil("both shares recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().today(me.id, "NoteOutCRT") == 2;
            }
        });
        // Two outside shares on the same day earn a single point.
        assertEquals(1, me.points);
        assertEquals(activity.getString(R.string.share_failed_notice), snackbar());
    }

    @Test
    public void forwardCopyCollectReport() throws Exception {
        menu(R.id.share_to_circle_view);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExternalLinkEditActivity.class.getName(), forward.getComponent().getClassName());
        // Forwarding to the circle sends the absolute page url and the page title to the link
        // editor.
        assertEquals(RestManager.BASE_URL + post.info.get("page_url"), forward.getStringExtra("link_url"));
        assertEquals("传球技巧", forward.getStringExtra("link_title"));

        menu(R.id.share_to_friends_view);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatSelectActivity.class.getName(), chat.getComponent().getClassName());
        // The chat picker is told by a boolean extra that the content is a knowledge post.
        assertTrue(chat.getBooleanExtra("knowledge", false));

        menu(R.id.copy_view);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the absolute url, not the relative page_url, on the clipboard.
        assertEquals(RestManager.BASE_URL + post.info.get("page_url"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success_notice), snackbar());

        menu(R.id.collect_view);
        // Collecting finishes only after a backend round trip, so the test waits for the success
        // snackbar before reading the store.
        TestBackend.waitUntil("the collect snackbar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.collect_success_notice).equals(snackbar());
            }
        });
        // The collection is stored with type "3", the relative page url and the author's id as
        // set_id.
        assertEquals("3", server.store().collections.get(0).get("type"));
        assertEquals(post.info.get("page_url"), server.store().collections.get(0).get("url"));
        assertEquals(author.id, server.store().collections.get(0).get("set_id"));

        menu(R.id.report_view);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportKindCategoryActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the relative page url as its uid extra and type 5.
        assertEquals(post.info.get("page_url"), report.getStringExtra("uid"));
        assertEquals(5, report.getIntExtra("type", 0));
    }

    //打开右上角菜单，点其中一项
    private void menu(int item) {
        // The popup must be open before it exists, so the test clicks the opener first and then
        // looks the item up in the most recent popup window. Idling the main looper runs posted
        // work, such as showing a snackbar, before the caller asserts.
        activity.findViewById(R.id.open_submenu_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the snackbar's text, or null when no snackbar_text view is attached to the
     * activity's window.
     */
    private String snackbar() {
        TextView text = find(activity.getWindow().getDecorView());
        return text == null ? null : text.getText().toString();
    }

    private static TextView find(View view) {
        // The walk visits the whole tree and keeps the last match in depth-first order. A later
        // match overwrites an earlier one, so with two snackbars present the one found last wins.
        TextView found = view.getId() == id.snackbar_text ? (TextView) view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView child = find(((ViewGroup) view).getChildAt(i));
                if (child != null) found = child;
            }
        }
        return found;
    }
}
