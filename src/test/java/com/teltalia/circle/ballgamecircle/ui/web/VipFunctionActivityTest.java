/*
 * Robolectric tests of the GIF picker that the knowledge-post editor opens from its VIP button.
 * setUp places two GIF entries and their files on the server. open() builds the picker from the
 * exact intent the editor started, so its result can be routed back. With vipOverDate set, one
 * test picks a GIF and checks the local cache, the returned url and type, and the script the
 * editor runs once its page finishes. With no expiry set, the other test taps a GIF and follows
 * the dialog to the VIP screen.
 */
package com.teltalia.circle.ballgamecircle.ui.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EGifController;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.vip.VipInfoActivity;
import com.teltalia.circle.ballgamecircle.util.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipFunctionActivityTest {
    /**
     * Base64 text that setUp decodes and serves as the body of both GIF files.
     */
    static final String GIF = "R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7";
    BallCircleServer server;
    ServerStore.User me;
    DaoSession session;
    WebTipsEditActivity editor;
    /**
     * The editor's original request is kept so the picker's result can be delivered against that
     * same intent.
     */
    Intent request;
    VipFunctionActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        me = server.store().addUser("13800000090", ServerStore.md5("secret"));
        me.token = "token90";
        session = TestBackend.session();
        TestBackend.login(me);
        //服务器的动图表与动图文件（getGIF 的 english_url 即文件路径）
        for (String name : new String[]{"club_1", "gif_boat"}) {
            // Entries are added in order, club_1 first, which the cache-order assertion relies on;
            // english_url is both a table field and the file key, so requesting it returns the
            // decoded bytes.
            Map<String, String> gif = new LinkedHashMap<>();
            gif.put("date", ServerStore.now());
            gif.put("type", "1");
            gif.put("english_url", "/upload/gif/" + name + ".gif");
            gif.put("gif_type", "2");
            gif.put("chinese_name", name);
            gif.put("w_id", name);
            server.store().gifs.add(gif);
            server.store().files.put("/upload/gif/" + name + ".gif", Base64.decode(GIF, Base64.DEFAULT));
        }
    }

    //知识帖编辑器的“VIP 功能”按钮
    private void open() {
        // Starts the picker the way a user would, through the editor button, instead of building
        // an intent by hand.
        editor = Robolectric.buildActivity(WebTipsEditActivity.class).setup().get();
        editor.findViewById(R.id.action_insert_vip).performClick();
        request = shadowOf(editor).getNextStartedActivity();
        assertEquals(VipFunctionActivity.class.getName(), request.getComponent().getClassName());
        activity = Robolectric.buildActivity(VipFunctionActivity.class, request).setup().get();
    }

    @Test
    public void vipUserInsertsAGifIntoTheKnowledgePost() throws Exception {
        me.vipOverDate = "100";
        open();
        //VIP 状态回来之前点动图会弹“开通VIP”的对话框，回来之后才按 VIP 处理
        final View expired = activity.findViewById(R.id.gif_cat);
        // gif_cat is not one of the seeded names; the wait clicks it only once a listener is
        // attached and stops when the expired toast appears.
        TestBackend.waitUntil("the expired toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (expired.hasOnClickListeners()) expired.performClick();
                return "该动图已过期".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The local cache holds both server entries, in the server's order.
        List<EGifController> cached = session.getEGifControllerDao().loadAll();
        assertEquals(2, cached.size());
        assertEquals("club_1", cached.get(0).getChinese_name());

        activity.findViewById(R.id.club_1).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // The returned url is the relative english_url path, and type is the entry's type field.
        assertEquals("/upload/gif/club_1.gif", result.getStringExtra("url"));
        assertEquals("1", result.getStringExtra("type"));

        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, result);
        //编辑器页面加载完后执行插入动图的脚本
        WebView richEditor = (WebView) editor.findViewById(R.id.editor);
        // The test calls onPageFinished itself, and the script run then must contain the
        // URL-encoded absolute address, BASE_URL plus the relative path.
        shadowOf(richEditor).getWebViewClient().onPageFinished(richEditor, null);
        assertTrue(shadowOf(richEditor).getLastEvaluatedJavascript().contains(Uri.encode(RestManager.BASE_URL + "/upload/gif/club_1.gif")));
    }

    @Test
    public void nonVipUserIsOfferedVip() throws Exception {
        // No expiry is set for me here, unlike the previous test.
        open();
        final View gif = activity.findViewById(R.id.gif_boat);
        // Listeners are attached once the GIF list arrives, so the click waits for them.
        TestBackend.waitUntil("the GIF list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gif.hasOnClickListeners();
            }
        });
        gif.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button run before the started
        // activity is checked.
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
