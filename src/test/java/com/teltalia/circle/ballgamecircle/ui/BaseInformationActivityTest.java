/*
 * Drives the profile form from end to end. A signed-in user with no nickname opens the home
 * screen, which finishes and starts the form. Before each step the test presses go-home and checks
 * the toast naming the next missing field, then fills in avatar, nickname, sex, ball and region
 * through their pickers. Finally it checks that home is started again and that the server stored
 * each value.
 */
package com.teltalia.circle.ballgamecircle.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltalia.circle.ballgamecircle.R;
import com.teltalia.circle.ballgamecircle.TestBackend;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EFirstLogin;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.ui.extra.BlankEditPageActivity;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;

import org.junit.Before;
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
public class BaseInformationActivityTest {
    BallCircleServer server;
    BaseInformationActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.reset();
    }

    @Test
    public void homeOpensTheFormWhichSavesTheProfileAndReturnsHome() throws Exception {
        // Built by hand rather than with PeopleFixture.user, which would also set a nickname and a
        // ball.
        final ServerStore.User user = server.store().addUser("13800000050", ServerStore.md5("secret"));
        user.token = "token50";
        //已登录但还没有昵称：启动页建好 EFirstLogin 行并启动了聊天服务
        final DaoSession session = TestBackend.session();
        session.getEFirstLoginDao().insert(new EFirstLogin(null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false));
        TestBackend.login(user);

        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        //等首页的请求都回来（排行榜让首页关闭、地区表、自己的联系人行），再从它打开的页面中找到资料页
        TestBackend.waitUntil("Home's answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three must hold together before the intents home started are read.
                return home.isFinishing() && session.getELAreaDao().count() > 0 && session.getEContactDao().count() > 0;
            }
        });
        Intent form;
        // Home may start several screens, so intents are taken off the queue until the form's
        // intent comes up.
        do {
            form = shadowOf(home).getNextStartedActivity();
        } while (!form.getComponent().getClassName().equals(BaseInformationActivity.class.getName()));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        activity = Robolectric.buildActivity(BaseInformationActivity.class, form).setup().get();

        // With nothing filled in, go-home shows the avatar prompt. Each later confirmShows call
        // checks the next field, in the order the form asks for them.
        confirmShows("请设置您的头像");
        activity.findViewById(R.id.user_portrait_view).performClick();
        // The portrait click opens a PopupWindow, and the most recent one is the chooser holding
        // the local-picture option.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.local_pic).performClick();
        File photo = TestBackend.photo();
        // Answers the gallery request with a one-item "paths" list holding the test PNG, as if the
        // user had picked it.
        returnResult(LocalImageChooseActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(photo.getPath()))));
        final View loadingView = activity.findViewById(R.id.loading_view);
        // Treats the upload as done once the loading view is GONE; an INVISIBLE view would keep
        // the wait going.
        TestBackend.waitUntil("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loadingView.getVisibility() == View.GONE;
            }
        });
        confirmShows("请设置您的昵称");
        activity.findViewById(R.id.rl_nickname).performClick();
        returnResult(BlankEditPageActivity.class, new Intent().putExtra("result", "小王"));
        confirmShows("请设置您的性别");
        activity.findViewById(R.id.rl_sex).performClick();
        // The sex dialog is confirmed without changing anything, so the asserted "女" is whatever
        // the dialog starts with.
        TestBackend.clickText((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        confirmShows("请设置您擅长的球类");
        activity.findViewById(R.id.rl_do_well).performClick();
        // Idling lets the ball list lay out before its first row is clicked; that row's value is
        // checked as "10" at the end.
        shadowOf(getMainLooper()).idle();
        ((RecyclerView) activity.findViewById(R.id.recycle_view)).getChildAt(0).performClick();
        activity.findViewById(R.id.menu_confirm_view).performClick();
        shadowOf(getMainLooper()).idle();
        confirmShows("请设置您所在的地区");
        activity.findViewById(R.id.rl_location).performClick();
        shadowOf(getMainLooper()).idle();
        // The region picker is confirmed with its initial selection, which is checked as "中国 北京市
        // 北京市".
        activity.findViewById(R.id.menu_confirm_view).performClick();
        shadowOf(getMainLooper()).idle();

        activity.findViewById(R.id.btn_go_home).performClick();
        Intent next = TestBackend.nextStarted(activity);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        String img = user.info.get("user_img");
        // The server file stored under the saved user_img key must have the same byte length as
        // the uploaded PNG.
        assertEquals(photo.length(), server.store().files.get(img).length);
        assertEquals("小王", user.info.get("user_nickname"));
        assertEquals("女", user.info.get("user_sex"));
        assertEquals("10", user.info.get("user_FirstBall"));
        assertEquals("中国 北京市 北京市", user.info.get("user_location"));
    }

    private void confirmShows(String toast) {
        activity.findViewById(R.id.btn_go_home).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private void returnResult(Class<? extends Activity> screen, Intent result) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Checks which screen was asked for, then delivers RESULT_OK with the given data to the
        // activity for the request just taken off the queue.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }
}
