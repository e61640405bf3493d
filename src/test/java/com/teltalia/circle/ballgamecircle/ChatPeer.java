/*
 * Opens a raw chat socket as another user. The constructor starts a daemon reader thread, sends a
 * type 0 login frame and blocks until a type 0 reply arrives. Frames go out as a 4-byte length
 * followed by UTF-8 JSON, and incoming text is split into objects at each '}'. The reader thread
 * and the test thread share received, and next removes the first frame that matches.
 */
package com.teltalia.circle.ballgamecircle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer;
import com.teltalia.circle.ballgamecircle.server.ServerStore;

import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 测试用：另一个用户的 App 的聊天连接（发 4 字节长度 + UTF-8 JSON 帧，收服务器推来的平铺 JSON）
 */
public class ChatPeer {
    /**
     * A copy-on-write list lets the reader thread add frames while next iterates over the list and
     * removes from it on the test thread.
     */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    private final Socket socket;

    public ChatPeer(BallCircleServer server, String uid, String token) throws Exception {
        socket = new Socket(server.socketHost(), server.socketPort());
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder frame = new StringBuilder();
                    for (int c; (c = in.read()) != -1; ) {
                        frame.append((char) c);
                        // Cutting at every '}' only works for flat objects; a nested object or a
                        // '}' inside a string would end a frame early.
                        if (c == '}') {
                            received.add(new Gson().fromJson(frame.toString().trim(), JsonObject.class));
                            frame.setLength(0);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("type", 0);
        login.put("user_id", uid);
        login.put("token", token);
        send(login);
        next(0);
    }

    public void send(Map<String, ?> frame) throws Exception {
        byte[] data = new Gson().toJson(frame).getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // DataOutputStream writes the length big-endian, and it counts bytes rather than
        // characters; "球" is 3 bytes in UTF-8, for example.
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    /** 等到收到一条该 type 的消息（取走并返回它） */
    public JsonObject next(final int type) throws Exception {
        final JsonObject[] found = new JsonObject[1];
        TestBackend.waitUntil("a frame of type " + type, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JsonObject frame : received) {
                    // Every received frame must carry an integer "type", or this check throws.
                    if (frame.get("type").getAsInt() == type) {
                        received.remove(frame);
                        found[0] = frame;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** 单聊文字消息帧（EChatMsg 字段） */
    public static Map<String, Object> text(ServerStore.User from, ServerStore.User to, String text) {
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("type", 1);
        frame.put("send_id", from.id);
        frame.put("received_id", to.id);
        frame.put("info_type", 2);
        frame.put("info_text", text);
        frame.put("send_time", ServerStore.now());
        frame.put("send_nickname", from.nickname());
        frame.put("send_img", "");
        frame.put("md5Phone", ServerStore.md5(from.phone));
        return frame;
    }

    public void close() throws Exception {
        socket.close();
    }
}
