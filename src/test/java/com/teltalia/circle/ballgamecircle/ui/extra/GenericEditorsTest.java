/*
 * Exercises small single-purpose pages: the blank text editor in its name, sign, zero and default
 * modes, the emoji text viewer and the invitation goal page. The editor tests pick a mode with a
 * boolean extra and read the result code and result Intent the page sets on confirm. The other two
 * tests check rendered text, an ImageSpan count and a portrait loaded from the test server's file
 * map. The backend is reset before each test.
 */
package com.teltalia.circle.ballgamecircle.ui.extra;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationDetailBody;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.ui.circle.SimpleTextViewActivity;
import com.teltalia.circle.ballgamecircle.ui.detail.TargetDetailActivity;
import com.teltalia.circle.ballgamecircle.util.EmojiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GenericEditorsTest {
    /**
     * Reset in setUp(); only the goal page test puts data into it.
     */
    BallCircleServer server;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void blankEditNameModeKeepsTenCharacters() {
        // The name flag caps the result length, and pre_text fills the box before anything is
        // typed.
        BlankEditPageActivity activity = Robolectric.buildActivity(BlankEditPageActivity.class,
                new Intent().putExtra("name", true).putExtra("pre_text", "小明")).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.nickname_edit_view);
        assertEquals("小明", edit.getText().toString());
        // Twelve characters are typed: ten, then "十一".
        edit.setText("一二三四五六七八九十十一");
        activity.findViewById(R.id.menu_confirm_view).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only the first ten characters come back, so the extra "十一" is dropped; the page also
        // returns RESULT_OK and finishes.
        assertEquals("一二三四五六七八九十", shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankEditEmptyStaysUnlessZeroMode() {
        // With no extras, confirming an empty box leaves the page open.
        BlankEditPageActivity plain = Robolectric.buildActivity(BlankEditPageActivity.class).setup().get();
        plain.findViewById(R.id.menu_confirm_view).performClick();
        assertFalse(plain.isFinishing());

        BlankEditPageActivity sign = Robolectric.buildActivity(BlankEditPageActivity.class, new Intent().putExtra("sign", true)).setup().get();
        ((EditText) sign.findViewById(R.id.nickname_edit_view)).setText("一二三四五六七八九十一二三四五六七八九十多余");
        sign.findViewById(R.id.menu_confirm_view).performClick();
        // The 22 characters typed (twenty, then "多余") come back cut to 20 in sign mode.
        assertEquals(20, shadowOf(sign).getResultIntent().getStringExtra("result").length());

        //zero 模式：清空也算填好，返回一个空格
        BlankEditPageActivity zero = Robolectric.buildActivity(BlankEditPageActivity.class, new Intent().putExtra("zero", true)).setup().get();
        zero.findViewById(R.id.menu_confirm_view).performClick();
        // Unlike the default mode above, an untouched box still produces a result Intent here.
        assertEquals(" ", shadowOf(zero).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void simpleTextShowsEmojis() {
        //表情表由 EmojiClient 写进本地数据库
        EmojiClient.loadEmojis(RuntimeEnvironment.getApplication()).toBlocking().first();
        // toBlocking().first() waits for the first emission, so the emoji table is stored before
        // the page reads it.
        SimpleTextViewActivity activity = Robolectric.buildActivity(SimpleTextViewActivity.class,
                new Intent().putExtra("text", "[微笑]好球")).setup().get();
        CharSequence text = ((TextView) activity.findViewById(R.id.simple_text_view)).getText();
        // The characters stay as typed; the emoji is shown only as a span laid over them.
        assertEquals("[微笑]好球", text.toString());
        // Exactly one ImageSpan covers the text, matching the single bracketed tag.
        assertEquals(1, ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length);
    }

    @Test
    public void targetDetailShowsTheInvitationGoal() throws Exception {
        // The bytes from the inline Base64 string are served at this path, the same path that is
        // set as the user image below.
        server.store().files.put("/upload/p.png",
                Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT));
        InvitationDetailBody.DataEntity invitation = new InvitationDetailBody.DataEntity();
        invitation.setUser_img("/upload/p.png");
        invitation.setCityInvitation_goal("周末约球，水平不限");
        // invitation_need leads to the "目的描述" title checked below, and back_btn_info supplies the
        // back button's label.
        TargetDetailActivity activity = Robolectric.buildActivity(TargetDetailActivity.class, new Intent()
                .putExtra("invitation_need", true).putExtra("targetDetail", invitation).putExtra("back_btn_info", "邀约详情")).setup().get();
        assertEquals("目的描述", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        assertEquals("邀约详情", ((TextView) activity.findViewById(R.id.back_page_title_view)).getText().toString());
        assertEquals("周末约球，水平不限", ((TextView) activity.findViewById(R.id.tv_target_detail)).getText().toString());
        final ImageView portrait = (ImageView) activity.findViewById(R.id.iv_touxiang);
        // The portrait loads asynchronously from the server, so the test polls until the view has
        // a drawable.
        TestBackend.waitUntil("the portrait from the backend", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return portrait.getDrawable() != null;
            }
        });
    }
}
