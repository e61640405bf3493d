/*
 * Serves as the base class for the venue review and coach tests. Before each test it resets the
 * shared backend through TestBackend, creates two server users, and logs the device in as the
 * first one. After each test it drops the location override and restores the default locale. The
 * helpers drive one screen at a time: next takes the intent a screen started, pick and choosePhoto
 * feed a result back, and answerDialog and popupClick press on-screen choices. The wait helpers
 * run main-thread messages until an upload, a notice count or a list size is reached.
 */
package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.ui.gallery.LocalImageChooseActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * 球场点评与教练平台测试共用：登录的用户、从界面拿到下一个页面、选择器的返回、对话框输入、上传的图片、列表项
 */
public abstract class BpCoachTestSupport {
    protected BallCircleServer server;
    protected DaoSession session;
    protected ServerStore.User me, other;
    /**
     * Captured when the test instance is built, before any test changes the default, so
     * clearLocation can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void logIn() throws Exception {
        server = TestBackend.reset();
        session = TestBackend.session();
        me = user("13800000301", "我");
        other = user("13800000302", "球友");
        logInAs(me);
    }

    @After
    public void clearLocation() {
        System.clearProperty("ballcircle.location");
        Locale.setDefault(locale);
    }

    protected ServerStore.User user(String phone, String nickname) {
        // Every user's password is the md5 of "secret".
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        // The token is "token" plus the phone. For 13800000301 this gives token13800000301 and the
        // image path /upload/13800000301.png.
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_img", "/upload/" + phone + ".png");
        return user;
    }

    /** 该用户登录本机（聊天服务读取账号）；connect 时聊天服务连上服务器，收到离线通知 */
    protected void logInAs(ServerStore.User user) {
        session.getEAccountDao().deleteAll();
        // TestBackend.login leaves this user as the single account row; the service controller it
        // returns is not kept here.
        TestBackend.login(user);
    }

    protected void receiveNoticesAs(ServerStore.User user, final int type, final int count) throws Exception {
        logInAs(user);
        // A newly created service on its first start, with start id 1.
        Robolectric.buildService(SocketChatService.class).create().startCommand(0, 1);
        //系统发出的网络连接广播让聊天服务连上服务器
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait needs an exact match, so a notice stored twice makes it time out instead of
        // passing.
        waitFor("notice " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getEChatMsgDao().queryRaw("WHERE TYPE = ?", String.valueOf(type)).size() == count;
            }
        });
    }

    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        TestBackend.waitUntil(what, condition);
    }

    /** 页面打开的下一个页面（须是 screen） */
    protected static Intent next(Activity activity, Class<? extends Activity> screen) throws Exception {
        // Fails the test when the started screen is any other class, comparing full class names.
        Intent started = TestBackend.nextStarted(activity);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** 打开的选择器返回结果 */
    protected static void pick(Activity activity, Class<? extends Activity> screen, Intent result) throws Exception {
        // The result is delivered against the very intent next returned, so it matches the request
        // the activity made.
        shadowOf(activity).receiveResult(next(activity, screen), Activity.RESULT_OK, result);
    }

    /** 点弹出菜单里的一项 */
    protected static void popupClick(int id) {
        // Takes the most recent popup on the application shadow, so a menu must have been opened
        // just before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** 弹出菜单选“本地图片”，相册返回一张测试放好的图片，等上传完 */
    protected static void pickPhoto(Activity activity, final View loadingView) throws Exception {
        // Counted before choosing, so the wait needs a new file on top of those already stored,
        // not just any file.
        final int uploads = TestBackend.server().store().files.size();
        choosePhoto(activity, TestBackend.photo().getPath());
        waitFor("the upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both must hold: the file reached the server, and the screen has hidden its
                // loading view after handling the reply.
                return TestBackend.server().store().files.size() > uploads && loadingView.getVisibility() == View.GONE;
            }
        });
    }

    /** 弹出菜单选“本地图片”，相册返回 path（不等上传） */
    protected static void choosePhoto(Activity activity, String path) throws Exception {
        popupClick(R.id.local_pic);
        // The chooser's answer is a one-element string list under "paths".
        pick(activity, LocalImageChooseActivity.class, new Intent().putStringArrayListExtra("paths",
                new ArrayList<>(Collections.singletonList(path))));
    }

    /** 在最近的对话框的输入框里输入（id 为 0 时不输入），点确定 */
    protected static void answerDialog(int editId, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be an AlertDialog, since its positive button is pressed next.
        if (editId != 0) ((EditText) dialog.findViewById(editId)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work the click posted, so callers can check toasts right after.
        shadowOf(getMainLooper()).idle();
    }

    /** 列表显示 count 项 */
    protected static void waitForCount(final RecyclerView list, final int count) throws Exception {
        waitFor(count + " items", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter may still be null while the screen loads; that counts as not yet.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** 列表第 position 项的视图（已绑定数据） */
    protected static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds and binds a fresh holder rather than reading a laid-out child, so positions off
        // screen work too. Clicks on it fire whatever listeners the adapter set while binding.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }
}
