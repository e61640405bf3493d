package com.teltalia.circle.ballgamecircle;

import android.app.Activity;
import android.content.Intent;

import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EAccount;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用（球友、好友的测试共用）：建用户、以某用户登录应用、另一位用户的聊天连接
 */
public class PeopleFixture {

    public static ServerStore.User user(BallCircleServer server, String phone, String nickname) {
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_FirstBall", "14");
        return user;
    }

    public static DaoSession session() {
        return DaoManager.getInstance(RuntimeEnvironment.getApplication()).getSession();
    }

    /** 已登录（saveLoginRecord 写入的账号），启动页已创建聊天服务 */
    public static ServiceController<SocketChatService> login(ServerStore.User user) {
        session().getEAccountDao().insert(new EAccount(null, user.id, user.token, null, true, false));
        return Robolectric.buildService(SocketChatService.class).create();
    }

    /** 首页载入的自己的联系人行（EContact，ship_status 3） */
    public static void selfContact(DaoSession session, ServerStore.User user) {
        EContact self = new EContact();
        self.setUid(user.id);
        self.setNickname(user.nickname());
        self.setShip_status(3);
        session.getEContactDao().insert(self);
    }

    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        TestBackend.waitUntil("the next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    public static void waitForToast(final String text) throws Exception {
        TestBackend.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 另一位用户的应用：登录聊天服务器，收下推来的全部文字 */
    public static class Peer {
        final Socket socket;
        final StringBuffer received = new StringBuffer();

        public Peer(BallCircleServer server, ServerStore.User user) throws IOException {
            socket = new Socket(server.socketHost(), server.socketPort());
            byte[] login = ("{\"type\":0,\"user_id\":\"" + user.id + "\",\"token\":\"" + user.token + "\"}").getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(login.length);
            out.write(login);
            out.flush();
            Thread reader = new Thread(() -> {
                try {
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    char[] buf = new char[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        received.append(buf, 0, n);
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        public void waitFor(final String text) throws Exception {
            TestBackend.waitUntil(text, () -> received.toString().contains(text));
        }
    }
}
