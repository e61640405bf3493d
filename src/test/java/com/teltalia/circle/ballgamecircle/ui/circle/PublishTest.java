/*
 * Tests publishing to the feed end to end through the test server: a photo post with a location
 * and a tag-based audience, whose visibility is checked by logging in as other users; shared web
 * links, whose page title the test reports through a WebView shadow; forwarded and newly written
 * knowledge posts, including the image upload and the HTML page the server then serves; and the
 * daily points and per-day limits. Most flows open a page with Robolectric, click through it, feed
 * the results of the pages it starts back with receiveResult, and wait for a toast, the page
 * finishing or the server store to change before asserting.
 */
package com.teltalia.circle.ballgamecircle.ui.circle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;
import com.teltalia.circle.ballgamecircle.ui.map.WatchLocationActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.ExternalLinkEditActivity;
import com.teltalia.circle.ballgamecircle.ui.publish.PermissionControlActivity;
import com.teltalia.circle.ballgamecircle.ui.web.WebTipsEditActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.teltalia.circle.ballgamecircle.widget.RichEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static com.teltalia.circle.ballgamecircle.TestBackend.waitForToast;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 发布：图文、外部链接、转发知识帖、写知识帖
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishTest.PageWebView.class)
public class PublishTest extends FeedTestBase {

    //网页标题由 WebView 载入页面后报告：这里由测试代替页面报告标题
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        /**
         * The shadow on which loadUrl was called most recently; shareLink reaches the page's
         * WebChromeClient through it.
         */
        static PageWebView last;

        @Implementation
        protected void loadUrl(String url) {
            // Calling super keeps ShadowWebView's own record of the loaded URL.
            super.loadUrl(url);
            last = this;
        }
    }

    /**
     * putStringArrayListExtra needs an ArrayList, so the varargs are copied into one.
     */
    static ArrayList<String> paths(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String path : paths) list.add(path);
        return list;
    }

    //球迷圈右上角菜单里的一项
    static SpacePageActivity chooseFeedOption(int option) {
        // Each call builds a new feed page, opens its menu and taps one option, idling the looper
        // after each click so the menu exists before the option is tapped.
        SpacePageActivity space = Robolectric.buildActivity(SpacePageActivity.class).setup().get();
        space.findViewById(R.id.menu_view_comment_list).performClick();
        shadowOf(getMainLooper()).idle();
        space.findViewById(option).performClick();
        shadowOf(getMainLooper()).idle();
        return space;
    }

    @Test
    public void publishPhotoPost() throws Exception {
        // A tag owned by me whose only member is friend; other is a friend outside the tag, so the
        // two logins below see different feeds.
        ServerStore.Tag tag = new ServerStore.Tag();
        tag.tag_id = store.newId();
        tag.user_id = me.id;
        tag.members.add(friend.id);
        store.tags.put(tag.tag_id, tag);
        ServerStore.User other = user("13800000003", "老同学");
        store.befriend(me.id, other.id);

        SpacePageActivity space = chooseFeedOption(R.id.option_photo_view);
        Intent choose = shadowOf(space).getNextStartedActivity();
        assertEquals(LocalImageChooseActivity.class.getName(), choose.getComponent().getClassName());
        //选图界面（不要结果时）把选中的图交给发布页
        final ExternalLinkEditActivity edit = Robolectric.buildActivity(ExternalLinkEditActivity.class,
                new Intent().putStringArrayListExtra("paths", paths(picture("court.png")))).setup().get();
        ((EditText) edit.findViewById(R.id.append_text_edit_view)).setText("今天打球");
        edit.findViewById(R.id.location_check_view).performClick();
        Intent location = shadowOf(edit).getNextStartedActivity();
        assertEquals(WatchLocationActivity.class.getName(), location.getComponent().getClassName());
        // The location and permission results are fed back as if the started pages returned them;
        // the permission result names the tag with type 1, which the post keeps as auth_type "1".
        shadowOf(edit).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("name", "体育馆").putExtra("latlng", "121.5,31.2"));
        edit.findViewById(R.id.permission_check_view).performClick();
        Intent permission = shadowOf(edit).getNextStartedActivity();
        assertEquals(PermissionControlActivity.class.getName(), permission.getComponent().getClassName());
        shadowOf(edit).receiveResult(permission, Activity.RESULT_OK, new Intent().putExtra("auth", tag.tag_id).putExtra("type", 1));
        edit.findViewById(R.id.menu_publish_view).performClick();
        waitFor("the post", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        // Only one post exists, so the first value in the map is it.
        ServerStore.Post post = store.posts.values().iterator().next();
        assertEquals("今天打球", post.F_title);
        // F_imgs is the server path of the uploaded picture, present as a key in the file map.
        assertTrue(store.files.containsKey(post.F_imgs));
        assertEquals("体育馆", post.f_address_text);
        assertEquals("121.5,31.2", post.f_address_location);
        assertEquals("1", post.auth_type);

        //标签里的好友看得到
        login(friend);
        final SpacePageActivity friendFeed = Robolectric.buildActivity(SpacePageActivity.class).setup().get();
        waitFor("the post in the friend's feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The friend's feed has two entries, the user entry and this post at index 1,
                // which carries the address and one image.
                return friendFeed.spaceItems.size() == 2 && "今天打球".equals(friendFeed.spaceItems.get(1).getF_title());
            }
        });
        assertEquals("体育馆", friendFeed.spaceItems.get(1).getF_address_text());
        assertEquals(1, friendFeed.spaceItems.get(1).getF_imgs().size());
        //不在标签里的好友看不到
        login(other);
        final SpacePageActivity otherFeed = Robolectric.buildActivity(SpacePageActivity.class).setup().get();
        waitFor("the other friend's feed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A single entry that carries user info means no post at all, so the tagged post
                // is hidden from a friend outside the tag.
                return otherFeed.spaceItems.size() == 1 && otherFeed.spaceItems.get(0).getUserInfo() != null;
            }
        });
    }

    /**
     * Puts url on the clipboard, pastes it with the page's paste button, adds text and publishes,
     * then reports title through the chrome client of the last WebView that loaded a URL.
     */
    ExternalLinkEditActivity shareLink(String url, String title) {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
        ExternalLinkEditActivity edit = Robolectric.buildActivity(ExternalLinkEditActivity.class).setup().get();
        edit.findViewById(R.id.paste_link_view).performClick();
        assertEquals(url, ((EditText) edit.findViewById(R.id.link_edit_view)).getText().toString());
        ((EditText) edit.findViewById(R.id.append_text_edit_view)).setText("推荐一篇");
        edit.findViewById(R.id.menu_publish_view).performClick();
        PageWebView.last.getWebChromeClient().onReceivedTitle(null, title);
        return edit;
    }

    @Test
    public void shareWebLinkGivesAPointOncePerDay() throws Exception {
        shareLink("https://www.example.com/news/1.html", "比赛新闻");
        waitForToast("分享外部链接成功,今日首次分享+1积分。");
        // Shared links are stored with F_type "3", the user's text in F_title and the reported
        // page title in info_title.
        ServerStore.Post post = store.posts.values().iterator().next();
        assertEquals("3", post.F_type);
        assertEquals("推荐一篇", post.F_title);
        assertEquals("比赛新闻", post.info.get("info_title"));
        assertEquals("https://www.example.com/news/1.html", post.info.get("page_url"));
        assertEquals(1, me.points);

        // A second share on the same day gets the plain toast and leaves points at 1, while both
        // posts are stored.
        shareLink("https://www.example.com/news/2.html", "又一篇");
        waitForToast("分享外部链接成功");
        assertEquals(2, store.posts.size());
        assertEquals(1, me.points);
    }

    @Test
    public void forwardKnowledgePost() throws Exception {
        //网页界面的“分享到球迷圈”打开的转发页
        String page = RestManager.BASE_URL + "/RichText/123.html";
        // The extras carry the forward flag, page URL, title and icon path into the forward page.
        ExternalLinkEditActivity edit = Robolectric.buildActivity(ExternalLinkEditActivity.class, new Intent()
                .putExtra("link_forward", true).putExtra("link_url", page).putExtra("link_title", "控球要点")
                .putExtra("icon", friend.info.get("user_img"))).setup().get();
        ((EditText) edit.findViewById(R.id.append_text_edit_view)).setText("值得一看");
        edit.findViewById(R.id.menu_publish_view).performClick();
        waitForToast("知识贴转发成功,今日首次转发+1积分。");
        ServerStore.Post post = store.posts.values().iterator().next();
        assertEquals("5", post.F_type);
        assertEquals(page, post.info.get("page_url"));
        assertEquals("控球要点", post.info.get("info_title"));
        // For the first forward of the day, the store's daily count checked here and the points
        // both rise to 1.
        assertEquals(1, store.today(me.id, "17"));
        assertEquals(1, me.points);
    }

    @Test
    public void writeKnowledgePost() throws Exception {
        final SpacePageActivity space = chooseFeedOption(R.id.option_tips_view);
        // getNextStartedActivity removes the intent it returns, so the poll keeps the intent it
        // finds in the array; the anonymous class can write to it because the array reference
        // itself is final.
        final Intent[] editor = new Intent[1];
        waitFor("the editor", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                editor[0] = shadowOf(space).getNextStartedActivity();
                return editor[0] != null;
            }
        });
        assertEquals(WebTipsEditActivity.class.getName(), editor[0].getComponent().getClassName());
        // The editor URL starts with the RichText index page and me's id as user_name; startsWith
        // allows more parameters after it.
        assertTrue(editor[0].getStringExtra("url").startsWith(RestManager.BASE_URL + "/RichText/index.jsp?user_name=" + me.id));
        final WebTipsEditActivity edit = Robolectric.buildActivity(WebTipsEditActivity.class, editor[0]).setup().get();
        ((EditText) edit.findViewById(R.id.title_edit_view)).setText("控球要点");
        //编辑器页面报告的正文
        ((RichEditor) edit.findViewById(R.id.editor)).setHtml("<p>先练运球</p>");
        edit.findViewById(R.id.action_insert_image).performClick();
        Intent choose = shadowOf(edit).getNextStartedActivity();
        // The file count is taken before the upload, so the wait sees exactly one new file and the
        // loading view no longer visible.
        final int files = store.files.size();
        shadowOf(edit).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("paths", paths(picture("ball.png"))));
        waitFor("the image upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store.files.size() == files + 1 && edit.findViewById(R.id.loading_view).getVisibility() != android.view.View.VISIBLE;
            }
        });
        edit.findViewById(R.id.menu_publish_view).performClick();
        confirm();
        // The first note of the day gives 2 points, checked after the toast.
        waitForToast("知识贴发布成功，今日首次发布+2积分。");
        assertTrue(edit.isFinishing());
        ServerStore.Post post = store.posts.values().iterator().next();
        assertEquals("2", post.F_type);
        assertEquals(2, me.points);
        //服务器上的知识贴页面
        try (InputStream in = new URL(RestManager.BASE_URL + post.info.get("page_url")).openStream()) {
            String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(html.contains("<title>控球要点</title>") && html.contains("<p>先练运球</p>"));
        }
        // The note's img_url names a file stored on the server.
        assertTrue(store.files.containsKey(post.info.get("img_url")));
    }

    @Test
    public void knowledgePostNeedsAnImage() throws Exception {
        // The editor is opened directly with todayFirst set and no image inserted, so publishing
        // stops at the missing image and nothing reaches the store.
        WebTipsEditActivity edit = Robolectric.buildActivity(WebTipsEditActivity.class,
                new Intent().putExtra("todayFirst", true)).setup().get();
        ((EditText) edit.findViewById(R.id.title_edit_view)).setText("控球要点");
        edit.findViewById(R.id.menu_publish_view).performClick();
        confirm();
        assertEquals("请为知识贴添加至少一张图片。", ShadowToast.getTextOfLatestToast());
        assertTrue(store.posts.isEmpty());
    }

    @Test
    public void knowledgePostsPerDayTwoOrFiveForVip() throws Exception {
        // Two notes recorded for today reach the non-VIP limit, so the menu option only shows a
        // toast and starts no activity.
        store.didToday(me.id, "1", 0);
        store.didToday(me.id, "1", 0);
        SpacePageActivity space = chooseFeedOption(R.id.option_tips_view);
        waitForToast("非VIP每天最多发布两篇知识贴");
        assertNull(shadowOf(space).getNextStartedActivity());

        me.vipOverDate = "100";
        // With vipOverDate set, the same two notes are under the VIP limit and the editor opens;
        // three more make five, which the VIP limit refuses.
        final SpacePageActivity vipSpace = chooseFeedOption(R.id.option_tips_view);
        waitFor("the editor", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vipSpace).getNextStartedActivity() != null;
            }
        });
        for (int i = 0; i < 3; i++) store.didToday(me.id, "1", 0);
        chooseFeedOption(R.id.option_tips_view);
        waitForToast("VIP每天最多发布五篇知识贴");
    }
}
