// 应用后端（服务器）替身的一部分：聊天长连接，收 4 字节长度 + UTF-8 JSON 帧，发平铺的 JSON 对象
package com.teltalia.circle.ballgamecircle.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ChatSocketServer {
    private final BallCircleServer server;
    private final ServerSocket serverSocket;
    private final Map<String, Connection> online = new ConcurrentHashMap<>();
    //离线用户的待发消息，登录后补发
    private final Map<String, List<String>> offline = new HashMap<>();

    ChatSocketServer(BallCircleServer server, int port) throws IOException {
        this.server = server;
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(BallCircleServer.HOST, port));
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Thread reader = new Thread(new Connection(serverSocket.accept()));
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    //推送给用户：在线立即发送，否则等其登录后补发
    public void push(String uid, Map<String, ?> notice) {
        deliver(uid, BallCircleServer.GSON.toJsonTree(notice).getAsJsonObject());
    }

    void closeAll() {
        for (Connection connection : online.values()) {
            connection.close();
        }
        online.clear();
        synchronized (offline) {
            offline.clear();
        }
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        closeAll();
    }

    //客户端按 { } 切分消息，字符串里的花括号须转义
    private static String frame(JsonObject message) {
        String json = BallCircleServer.GSON.toJson(message);
        return "{" + json.substring(1, json.length() - 1).replace("{", "\\u007b").replace("}", "\\u007d") + "}";
    }

    private void deliver(String uid, JsonObject message) {
        String text = frame(message);
        Connection connection = online.get(uid);
        if (connection == null || !connection.send(text)) {
            synchronized (offline) {
                List<String> queue = offline.get(uid);
                if (queue == null) offline.put(uid, queue = new ArrayList<>());
                queue.add(text);
            }
        }
    }

    private static String str(JsonObject frame, String key) {
        JsonElement value = frame.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject message(int type) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        return message;
    }

    private class Connection implements Runnable {
        final Socket socket;
        String uid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] buf = new byte[in.readInt()];
                    in.readFully(buf);
                    onFrame(BallCircleServer.GSON.fromJson(new String(buf, StandardCharsets.UTF_8), JsonObject.class));
                }
            } catch (Exception e) {
                close();
            }
        }

        synchronized boolean send(String text) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            if (uid != null) online.remove(uid, this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        void onFrame(JsonObject frame) {
            String type = str(frame, "type");
            if ("0".equals(type)) {
                onLogin(str(frame, "user_id"), str(frame, "token"));
            } else if (uid == null) {
                return;
            } else if ("5".equals(type)) {
                send(frame(message(5)));
            } else if ("1".equals(type)) {
                deliver(str(frame, "received_id"), frame);
            } else if ("2".equals(type)) {
                //群消息发给除发送者外的全部群成员
                List<String> members;
                synchronized (server.store()) {
                    ServerStore.Circle circle = server.store().circles.get(str(frame, "received_id"));
                    members = circle == null ? new ArrayList<String>() : new ArrayList<>(circle.members);
                }
                for (String member : members) {
                    if (!member.equals(uid)) deliver(member, frame);
                }
            } else if ("12".equals(type)) {
                onCommentNotify(frame);
            }
        }

        //登录：token 不对则强制下线；同一账号的旧连接被挤下线
        void onLogin(String userId, String token) {
            ServerStore.User user;
            synchronized (server.store()) {
                user = server.store().users.get(userId);
            }
            if (user == null || !token.equals(user.token)) {
                send(frame(message(7)));
                close();
                return;
            }
            uid = userId;
            Connection old = online.put(uid, this);
            if (old != null && old != this) {
                old.send(frame(message(7)));
                old.close();
            }
            JsonObject ack = message(0);
            ack.addProperty("login_date", ServerStore.now());
            send(frame(ack));
            List<String> queue;
            synchronized (offline) {
                queue = offline.remove(uid);
            }
            if (queue != null) {
                for (String text : queue) {
                    send(text);
                }
            }
            for (Map<String, Object> reminder : server.store().tomorrowReminders(uid)) {
                push(uid, reminder);
            }
        }

        //评论/点赞通知：发给动态的主人和被回复的人（不含操作者本人）
        void onCommentNotify(JsonObject frame) {
            String fid = str(frame, "f_id");
            String replier = str(frame, "replay_userid");
            String actor = replier.isEmpty() ? str(frame, "comment_userid") : replier;
            Set<String> targets = new LinkedHashSet<>();
            Map<String, Object> notice = new LinkedHashMap<>();
            synchronized (server.store()) {
                ServerStore.Post post = server.store().posts.get(fid);
                if (post != null) {
                    targets.add(post.F_user);
                    for (Map<String, String> comment : post.comments) {
                        String author = str(comment.get("replay_userid")).length() > 1 ? comment.get("replay_userid") : comment.get("comment_userid");
                        if (actor.equals(author)) notice.put("comment_id", comment.get("comment_id"));
                    }
                }
                ServerStore.User user = server.store().users.get(actor);
                notice.put("type", 12);
                notice.put("F_id", fid);
                notice.put("f_id", fid);
                notice.put("user_id", actor);
                notice.put("user_img", user == null ? "" : str(user.info.get("user_img")));
                notice.put("user_nickname", user == null ? "" : user.nickname());
                notice.put("isComment", str(frame, "isComment"));
                notice.put("send_time", ServerStore.now());
            }
            if (!replier.isEmpty()) targets.add(str(frame, "comment_userid"));
            targets.remove(actor);
            for (String target : targets) {
                push(target, notice);
            }
        }
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }
}
