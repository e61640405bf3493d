package com.teltalia.circle.ballgamecircle;

import com.teltalia.circle.ballgamecircle.model.dao.DaoSession;
import com.teltalia.circle.ballgamecircle.model.dao.EContact;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 测试用（球友、好友的测试共用）：建用户、自己的联系人行、另一位用户的聊天连接
 */
public class PeopleFixture {

    public static ServerStore.User user(BallCircleServer server, String phone, String nickname) {
        // Every fixture user gets the same password, hashed with the server's md5 helper, so only
        // the phone number tells the accounts apart.
        ServerStore.User user = server.store().addUser(phone, ServerStore.md5("secret"));
        // The token is "token" plus the phone, e.g. "token13800000001"; Peer's login frame and
        // TestBackend.login both present it.
        user.token = "token" + phone;
        user.info.put("user_nickname", nickname);
        user.info.put("user_FirstBall", "14");
        return user;
    }

    /** 首页载入的自己的联系人行（EContact，ship_status 3） */
    public static void selfContact(DaoSession session, ServerStore.User user) {
        EContact self = new EContact();
        self.setUid(user.id);
        self.setNickname(user.nickname());
        self.setShip_status(3);
        session.getEContactDao().insert(self);
    }

    /** 另一位用户的应用：登录聊天服务器，收下推来的全部文字 */
    public static class Peer {
        final Socket socket;
        /**
         * A StringBuffer because the reader thread appends to it while the test thread reads it in
         * waitFor.
         */
        final StringBuffer received = new StringBuffer();

        public Peer(BallCircleServer server, ServerStore.User user) throws IOException {
            socket = new Socket(server.socketHost(), server.socketPort());
            byte[] login = ("{\"type\":0,\"user_id\":\"" + user.id + "\",\"token\":\"" + user.token + "\"}").getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The frame is a 4-byte big-endian length followed by the UTF-8 JSON bytes, and that
            // length counts bytes, not chars.
            out.writeInt(login.length);
            out.write(login);
            out.flush();
            Thread reader = new Thread(() -> {
                try {
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    char[] buf = new char[4096];
                    // The loop ends when read returns -1 at end of stream. A socket closed
                    // underneath it throws IOException instead, which is swallowed, so the thread
                    // just exits.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        received.append(buf, 0, n);
                    }
                } catch (IOException ignored) {
                }
            });
            // A daemon thread, so a peer whose socket is never closed cannot keep the JVM running
            // after the tests.
            reader.setDaemon(true);
            reader.start();
        }

        public void waitFor(final String text) throws Exception {
            // Uses contains on everything received so far, so the text may sit anywhere in any
            // pushed message. The main looper keeps running while polling, and the test fails
            // after waitUntil's timeout.
            TestBackend.waitUntil(text, () -> received.toString().contains(text));
        }
    }
}
