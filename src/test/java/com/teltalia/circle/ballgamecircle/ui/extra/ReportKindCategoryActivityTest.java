/*
 * Covers reporting a user: choosing a reason from the list, attaching a picture through the local
 * image chooser, typing a note and submitting. One test follows the full path into the store's
 * report record and the success fragment. The other checks that each missing piece is rejected in
 * turn with a toast and that nothing is stored. The reason rows and the footer with the picture
 * button and text box share one ListView and are found by position.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

//举报页的理由、说明和图片都在一个列表里，屏幕高一些才能全部显示
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReportKindCategoryActivityTest {
    BallCircleServer server;
    ServerStore.User me, other;
    /**
     * Built in setUp() to report other, with type 1 passed through.
     */
    ReportKindCategoryActivity activity;
    ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
        // Users are stored with an MD5 hash of the password, and me is given a token by hand
        // before logging in.
        me = server.store().addUser("13800000601", ServerStore.md5("secret"));
        me.token = "token-601";
        other = server.store().addUser("13800000602", ServerStore.md5("secret"));
        TestBackend.login(me);
        // The type extra of 1 is what comes back later as list6 in the stored report.
        activity = Robolectric.buildActivity(ReportKindCategoryActivity.class,
                new Intent().putExtra("uid", other.id).putExtra("type", 1)).setup().get();
        list = (ListView) activity.findViewById(R.id.list_view);
        // Idling runs posted work so the list children exist before the tests index them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void reportAUserWithReasonTextAndPicture() throws Exception {
        // Row 2 corresponds to report_reason_2, the text checked later as list3.
        list.getChildAt(2).performClick();
        shadowOf(getMainLooper()).idle();
        // The footer holding the add-picture button is taken as the last child, count minus one.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_add_pic).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.local_pic).performClick();
        // The chooser is started for a result, so this same Intent is handed back to receiveResult
        // below to match the request.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LocalImageChooseActivity.class.getName(), pick.getComponent().getClassName());

        //选图页返回一张放在手机里的图片
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "proof.png");
        // The bytes are written into app storage so the page can read the path it gets back.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT));
        }
        // This mirrors the chooser's reply: a "paths" list holding one absolute path.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("paths", new ArrayList<>(Collections.singletonList(picture.getAbsolutePath()))));
        TestBackend.waitUntil("the picture uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both checks are needed: the server's file map gains the upload, and the hidden
                // loading view shows the page handled the reply.
                return server.store().files.size() == 1 && activity.findViewById(R.id.loading_view).getVisibility() == View.GONE;
            }
        });
        footerText().setText("他发广告");
        // Confirm is pressed only once the reason, the note and the uploaded picture are all in
        // place.
        activity.findViewById(R.id.menu_confirm_view).performClick();
        TestBackend.waitUntil("the success page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ReportSuccessFragment;
            }
        });
        // The fields are positional: list1 is the reporter, list2 the reported user, list3 the
        // reason text, list4 the uploaded file's key, list5 the note and list6 the type extra.
        Map<String, String> report = server.store().reports.get(0);
        assertEquals(me.id, report.get("list1"));
        assertEquals(other.id, report.get("list2"));
        assertEquals(activity.getString(R.string.report_reason_2), report.get("list3"));
        assertTrue(server.store().files.containsKey(report.get("list4")));
        assertEquals("他发广告", report.get("list5"));
        assertEquals("1", report.get("list6"));
    }

    @Test
    public void reasonTextAndPictureAreNeeded() {
        // Nothing is chosen yet, so the reason check fires first.
        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        // With a reason but no note, the note check comes next.
        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals("请补充说明", ShadowToast.getTextOfLatestToast());
        footerText().setText("低俗");
        // With a reason and a note but no picture, the picture check is last, and no report
        // reaches the store.
        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals("举报图片上传失败或未添加", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().reports.isEmpty());
    }

    /**
     * Reads the note box from the footer row, the last child of the list.
     */
    private EditText footerText() {
        return (EditText) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.et_text);
    }
}
