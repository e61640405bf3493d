package com.teltalia.circle.ballgamecircle;

import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.tcp.TcpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用：整个测试进程共用一个后端替身；每个测试前清空服务器数据、本地数据库和聊天服务的账号
 */
public class TestBackend {
    private static BallCircleServer server;

    public static BallCircleServer server() {
        if (server == null) {
            try {
                server = BallCircleServer.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("ballcircle.base_url", server.baseUrl());
            System.setProperty("ballcircle.socket_host", server.socketHost());
            System.setProperty("ballcircle.socket_port", String.valueOf(server.socketPort()));
        }
        return server;
    }

    public static BallCircleServer reset() throws Exception {
        //上个测试的聊天连接（TcpClient 的静态 socket）：关掉它，等读线程收尾结束（它关掉并清空静态 socket，再回调服务的
        //onConnectionLost → disconnect），免得它空转占着 CPU，或在本测试连上之后才收尾、关掉新的连接
        Field socket = TcpClient.class.getDeclaredField("socket");
        socket.setAccessible(true);
        Socket last = (Socket) socket.get(null);
        if (last != null) {
            last.close();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getMethodName().equals("hauntingMsg")) {
                    thread.join(3000);
                    break;
                }
            }
        }
        socket.set(null, null);
        server().reset();
        Field instance = DaoManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession().getDatabase().close();
            instance.set(null, null);
        }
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
        return server;
    }

    /** 聊天服务连上聊天服务器（第一次启动只注册网络监听，再次启动时连接）；连上后它才（延迟 100 ms、在主线程）登记
     *  同意好友/入群、建群、发动态的本地广播接收者，之前发出的这些广播没人收，所以等登记完成 */
    public static void connect(ServiceController<SocketChatService> service) throws Exception {
        service.startCommand(0, 1).startCommand(0, 2);
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        waitUntil("the chat connection", () -> ((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(service.get())))
                .containsKey("com.friendscircle.utility.accept_friendship"));
    }

    /** 运行主线程消息直到条件成立，超时则测试失败 */
    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
