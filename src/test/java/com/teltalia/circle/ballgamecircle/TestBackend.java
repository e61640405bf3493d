/*
 * Keeps one backend server for the whole test process and wipes the app's static state between
 * tests. server() starts it lazily and publishes its addresses as system properties. reset() ends
 * the chat connection, waits out requests left by the last test, clears server data, and replaces
 * the database, the chat service statics and several library singletons through reflection. The
 * other helpers log an account in, bring the chat service online, poll conditions on the main
 * looper and make test images. Every waiting helper goes through waitUntil and its ten-second
 * limit.
 */
package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.tcp.TcpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：整个测试进程共用一个后端替身；每个测试前清空服务器数据、本地数据库和聊天服务的账号
 */
public class TestBackend {
    /**
     * Null until the first call to server(); after that it is shared by every test in the process.
     */
    private static BallCircleServer server;

    public static BallCircleServer server() {
        if (server == null) {
            try {
                server = BallCircleServer.start();
            } catch (Exception e) {
                // A failed start is rethrown unchecked, so the test fails and server stays null
                // for the next attempt.
                throw new IllegalStateException(e);
            }
            // Set only on the first start, because the addresses stay the same for the whole
            // process.
            System.setProperty("ballcircle.base_url", server.baseUrl());
            System.setProperty("ballcircle.socket_host", server.socketHost());
            System.setProperty("ballcircle.socket_port", String.valueOf(server.socketPort()));
        }
        return server;
    }

    public static BallCircleServer reset() throws Exception {
        endChat();
        //上个测试留下的主线程消息（如聊天读线程收尾前发出的本地广播）趁旧数据库还开着处理掉；上个测试的页面发出、
        //还没回来的请求（如首页的账号信息、圈子）也等它回来、过了 delay，免得结果落到本测试的数据库里
        long end = System.currentTimeMillis() + 3000;
        // Starts true so the loop runs at least once.
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            // A round is busy if a request was in flight either before or after the main looper
            // ran. The loop ends after the first quiet round, or after 3 seconds without failing.
            busy = requestInFlight();
            Thread.sleep(60);
            shadowOf(getMainLooper()).idle();
            busy |= requestInFlight();
        }
        server().reset();
        // DaoManager keeps its instance in a private static field. Closing the old database and
        // nulling the field makes the next getInstance open a fresh one.
        Field instance = DaoManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession().getDatabase().close();
            instance.set(null, null);
        }
        // The chat service's static uid, token and visitor flag are nulled, so nothing of the
        // previous login remains in them.
        for (String name : new String[]{"uid", "token", "isVisitorLogin"}) {
            Field field = SocketChatService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        //上个测试的本地广播接收者、Glide（磁盘缓存在上个测试的临时目录）、没消失的 Snackbar 随单例留存，换新的
        for (Field single : new Field[]{LocalBroadcastManager.class.getDeclaredField("mInstance"), Glide.class.getDeclaredField("glide"),
                Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        //Glide 就在发起的线程上取图：取到的图在本测试里交给主线程，不会在下个测试开始时才落到上个测试的页面上
        ExecutorService sameThread = new AbstractExecutorService() {
            public void execute(Runnable command) { command.run(); }
            public void shutdown() { }
            public List<Runnable> shutdownNow() { return Collections.emptyList(); }
            public boolean isShutdown() { return false; }
            public boolean isTerminated() { return false; }
            public boolean awaitTermination(long timeout, TimeUnit unit) { return true; }
        };
        // Installs a new Glide whose disk cache and resize work use that executor.
        Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication()).setDiskCacheService(sameThread).setResizeService(sameThread));
        return server;
    }

    /** 有线程正在 Retrofit 的请求里（RestAdapter.RestHandler.invokeRequest），即还有请求没回来 */
    private static boolean requestInFlight() {
        // Scans every live thread's stack for a frame named invokeRequest; only the method name is
        // compared, not the class.
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : frames) {
                if (frame.getMethodName().equals("invokeRequest")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 聊天连接（TcpClient 的静态 socket）断开：关掉它，等读线程收尾结束（它关掉并清空静态 socket，再回调服务的
     *  onConnectionLost → disconnect），免得它空转占着 CPU，或在新的连接连上之后才收尾、关掉新的连接 */
    public static void endChat() throws Exception {
        Field socket = TcpClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // Null when no chat connection was opened or the read thread already cleared it.
        Socket last = (Socket) socket.get(null);
        if (last != null) {
            last.close();
        }
        // Any thread whose stack shows hauntingMsg is treated as the read loop. Each is joined for
        // up to 3 seconds, and a timeout does not fail the test.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getMethodName().equals("hauntingMsg")) {
                    thread.join(3000);
                    break;
                }
            }
        }
        // Cleared even when a join timed out.
        socket.set(null, null);
    }

    /** 聊天服务连上聊天服务器（第一次启动只注册网络监听，再次启动时连接）；连上后它才（延迟 100 ms、在主线程）登记
     *  同意好友/入群、建群、发动态的本地广播接收者，之前发出的这些广播没人收，所以等登记完成 */
    public static void connect(ServiceController<SocketChatService> service) throws Exception {
        // Start id 1 is the first start.
        service.startCommand(0, 1);
        reconnect(service);
    }

    /** 聊天服务再次连上聊天服务器：等它重新登记那些接收者 */
    public static void reconnect(ServiceController<SocketChatService> service) throws Exception {
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        Map<?, ?> registered = (Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(service.get()));
        // Copies the receiver list for the friendship action, or keeps null if there is none. It
        // is a copy so that later changes to the live list do not alter the snapshot.
        Object before = registered.containsKey("com.friendscircle.utility.accept_friendship")
                ? new ArrayList<>((List<?>) registered.get("com.friendscircle.utility.accept_friendship")) : null;
        // Start id 2 is a later start, which connects.
        service.startCommand(0, 2);
        // Done once the action has receivers and their list differs from the snapshot, so
        // receivers left from an earlier connection do not count.
        waitUntil("the chat connection", () -> registered.containsKey("com.friendscircle.utility.accept_friendship")
                && !registered.get("com.friendscircle.utility.accept_friendship").equals(before));
    }

    /** 运行主线程消息直到条件成立，超时则测试失败 */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        // Ten-second limit. The condition is checked after each idle, with 10 ms sleeps so
        // background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // fail throws, so callers never continue past a timeout.
        fail("timed out waiting for " + what);
    }

    public static DaoSession session() {
        // Goes through the DaoManager singleton that reset() replaced, so calling it after reset
        // gives this test's database.
        return DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession();
    }

    /** 应用以此账号登录（LoginFragment 存下账号，聊天服务读出 uid/token） */
    public static ServiceController<SocketChatService> login(ServerStore.User user) {
        // Leaves exactly one account row, holding the user's id and token.
        session().getEAccountDao().deleteAll();
        session().getEAccountDao().insert(new EAccount(null, user.id, user.token, null, true, false));
        // Created but not started; callers start it through connect or startCommand.
        return Robolectric.buildService(SocketChatService.class).create();
    }

    /** 等页面打开下一个页面 */
    public static Intent nextStarted(final Activity activity) throws Exception {
        // The single-element array lets the lambda hand the intent out. getNextStartedActivity
        // removes what it returns, so the intent must be kept on the first success.
        final Intent[] started = new Intent[1];
        waitUntil("the next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void waitForToast(final String text) throws Exception {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 页面上显示的 Snackbar 文字，没有时为 null */
    public static String snackbar(Activity activity) {
        // Idles first so a snackbar posted to the main thread is shown before the lookup.
        shadowOf(getMainLooper()).idle();
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when the window holds no view with the snackbar text id.
        return text == null ? null : text.getText().toString();
    }

    public static void waitForSnackbar(final Activity activity, final String text) throws Exception {
        waitUntil("snackbar " + text, () -> text.equals(snackbar(activity)));
    }

    /** 测试放好的一张图片（相册、拍照、裁剪的结果） */
    public static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a 4x4 ARGB bitmap as a PNG at quality 100. Try-with-resources closes the
            // stream even if compress throws.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public static File photo() throws Exception {
        // Each call makes a new temp file, so repeated photos have different paths.
        return png(File.createTempFile("photo", ".png"));
    }

    /** 点 group 里显示 text 的视图 */
    public static void clickText(ViewGroup group, String text) {
        // Searches depth-first through nested groups and clicks every matching TextView, not just
        // the first. A TextView's own children are not searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                child.performClick();
            } else if (child instanceof ViewGroup) {
                clickText((ViewGroup) child, text);
            }
        }
    }
}
