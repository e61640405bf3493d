/*
 * One end-to-end test of the personal account settings screen. A user with a full profile and an
 * avatar file is put in the test server, and the local database is seeded with an account, a
 * three-row area table, a search filter row and a local setting row. Each field is changed through
 * its sub-screen or dialog, the avatar is replaced through the image chooser and crop steps, and
 * confirm saves the lot. Afterwards the test checks the server profile, the size of the uploaded
 * image, one contacts-refresh broadcast, and that the area change cleared the stored search
 * filters. edit() and returnResult() both answer the activity field's next started screen.
 */
package com.teltalia.circle.ballgamecircle.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EFilterSetting;
import com.teltalia.circle.ballgamecircle.model.dao.ELArea;
import com.teltalia.circle.ballgamecircle.model.dao.ELCountry;
import com.teltalia.circle.ballgamecircle.model.dao.ELProvince;
import com.teltalia.circle.ballgamecircle.model.dao.ELocalSetting;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalAccountSettingsActivityTest {
    /**
     * Shared by the test and its helpers, which answer the screens it starts.
     */
    PersonalAccountSettingsActivity activity;

    @Test
    public void editsEveryFieldAndAnAreaChangeResetsTheSearchFilters() throws Exception {
        // No login() call here; the signed-in account comes from the EAccount row inserted below
        // with the same id and token.
        BallCircleServer server = TestBackend.reset();
        final ServerStore.User me = server.store().addUser("13800000100", ServerStore.md5("secret"));
        me.token = "token100";
        // Key and value pairs copied into me.info, the profile the server serves to the screen.
        String[][] profile = {{"user_nickname", "小周"}, {"user_sex", "男"}, {"user_age", "20"}, {"user_sign", "你好"},
                {"user_FirstBall", "10"}, {"user_SecondBalls", "2,3"}, {"user_WantBall", "4"}, {"user_qqNumber", "123"},
                {"user_weixin", "wx1"}, {"user_mail", "a@b.cn"}, {"user_location", "中国 上海市 上海市"}, {"user_img", "/upload/old.png"}};
        for (String[] field : profile) {
            me.info.put(field[0], field[1]);
        }
        // Stored under the same path as user_img, so the old avatar can be fetched.
        server.store().files.put("/upload/old.png", Base64.decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT));
        //首页存下的地区表、搜索筛选条件
        final DaoSession session = TestBackend.session();
        session.getEAccountDao().insert(new EAccount(null, me.id, me.token, null, true, false));
        // Country "1", province "2" under it and area "3" under that; choosing a location later
        // yields "中国 北京市 北京市" from these rows.
        session.getELCountryDao().insert(new ELCountry("1", "中国"));
        session.getELProvinceDao().insert(new ELProvince("2", "1", "北京市"));
        session.getELAreaDao().insert(new ELArea("3", "2", "北京市"));
        // A search filter row and a local setting with option "1"; after the area change the test
        // expects no filter rows and option "0".
        session.getEFilterSettingDao().insert(new EFilterSetting(null, me.id, "20|10", "1"));
        session.getELocalSettingDao().insert(new ELocalSetting(null, me.id, "1", null, null, null, null, null, 0));
        Robolectric.buildService(SocketChatService.class).create();
        // A one-element array lets the anonymous receiver increment a count, since a captured
        // local must stay effectively final.
        final int[] refreshed = new int[1];
        // Counts refresh_contacts broadcasts; saving should send exactly one.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshed[0]++;
            }
        }, new IntentFilter("com.friendscircle.utility.refresh_contacts"));

        activity = Robolectric.buildActivity(PersonalAccountSettingsActivity.class).setup().get();
        // The profile loads asynchronously; the nickname shown is the sign that it arrived.
        TestBackend.waitUntil("the profile", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "小周".equals(((TextView) activity.findViewById(R.id.nickname_view)).getText().toString());
            }
        });
        assertEquals("20岁", ((TextView) activity.findViewById(R.id.age_view)).getText().toString());

        //头像：选一张本地图片，裁剪页把结果写到给它的输出文件，然后上传
        activity.findViewById(R.id.setting_portrait_view).performClick();
        final File photo = TestBackend.photo();
        returnResult(LocalImageChooseActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        // After the chooser answers, the screen starts a crop request whose EXTRA_OUTPUT names the
        // file it expects back.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        final Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the test writes an image to that output file itself before
        // returning the same Uri.
        TestBackend.png(new File(output.getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // The portrait upload is done once its progress view is gone.
        TestBackend.waitUntil("the portrait upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.portrait_progress_view).getVisibility() == View.GONE;
            }
        });

        edit(R.id.setting_nickname_view, "小吴");
        edit(R.id.setting_signature_view, "一起打球");
        edit(R.id.setting_account_qq_view, "456");
        edit(R.id.setting_account_wechat_view, "wx2");
        // An invalid address is refused with a toast right away, then a valid one is entered.
        edit(R.id.setting_account_email_view, "not-a-mail");
        assertEquals("邮箱地址不正确,请重新设置。", ShadowToast.getTextOfLatestToast());
        edit(R.id.setting_account_email_view, "c@d.cn");
        activity.findViewById(R.id.setting_gender_view).performClick();
        // Confirming the gender dialog changes the saved value from "男" to "女".
        TestBackend.clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        activity.findViewById(R.id.setting_age_view).performClick();
        AlertDialog age = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) age.findViewById(R.id.editText)).setText("30");
        age.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the age dialog's button before the location row is opened.
        shadowOf(getMainLooper()).idle();
        activity.findViewById(R.id.setting_location_view).performClick();
        shadowOf(getMainLooper()).idle();
        // The location picker is a fragment in R.id.content; its confirm runs only after the
        // looper idles, and the result is read after another idle.
        activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().findViewById(R.id.menu_confirm_view).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("中国 北京市 北京市", ((TextView) activity.findViewById(R.id.location_view)).getText().toString());

        activity.findViewById(R.id.menu_confirm_view).performClick();
        // Saving finishes the screen, so finishing is the signal that the save completed.
        TestBackend.waitUntil("saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        String img = me.info.get("user_img");
        // The stored avatar has the same byte count as the crop output, so the uploaded file is
        // the cropped one.
        assertEquals(new File(output.getPath()).length(), server.store().files.get(img).length);
        // user_img is left out here because it is checked by file size above.
        String[][] saved = {{"user_nickname", "小吴"}, {"user_sex", "女"}, {"user_age", "30"}, {"user_sign", "一起打球"},
                {"user_FirstBall", "10"}, {"user_SecondBalls", "2,3"}, {"user_WantBall", "4"}, {"user_qqNumber", "456"},
                {"user_weixin", "wx2"}, {"user_mail", "c@d.cn"}, {"user_location", "中国 北京市 北京市"}};
        for (String[] field : saved) {
            // The field name is passed as the assertion message, so a failure names the field.
            assertEquals(field[0], field[1], me.info.get(field[0]));
        }
        assertEquals(1, refreshed[0]);
        // The area change removed every stored search filter row and reset the local filter
        // option.
        assertEquals(0, session.getEFilterSettingDao().count());
        assertEquals("0", session.getELocalSettingDao().loadAll().get(0).getSearch_filter_option());
    }

    /**
     * Clicks a settings row and answers the edit page it opens with the given text.
     */
    private void edit(int row, String text) {
        activity.findViewById(row).performClick();
        returnResult(BlankEditPageActivity.class, new Intent().putExtra("result", text));
    }

    private void returnResult(Class<? extends Activity> screen, Intent result) {
        // getNextStartedActivity takes the intents in start order, so each call answers the next
        // screen the activity opened.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }
}
