// 应用后端（服务器）替身的一部分：HTTP 服务器，按路径与 type 把请求交给各 handler
package com.teltalia.circle.ballgamecircle.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BallCircleServer {
    static final String HOST = "127.0.0.1";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public interface Handler {
        Object handle(Request request);
    }

    public static class Request {
        public final ServerStore store;
        public final Map<String, String> form = new HashMap<>();
        //multipart 上传的文件：字段名 -> 文件
        public final List<Upload> files = new ArrayList<>();

        Request(ServerStore store) {
            this.store = store;
        }

        public String get(String name) {
            return form.get(name);
        }

        //token 属于该用户时返回用户，否则 null
        public ServerStore.User auth(String uid) {
            ServerStore.User user = uid == null ? null : store.users.get(uid);
            return user != null && user.token != null && user.token.equals(get("token")) ? user : null;
        }
    }

    public static class Upload {
        public final String name, filename;
        public final byte[] data;

        Upload(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    private final HttpServer httpServer;
    private final ChatSocketServer chat;
    private final Map<String, Handler> routes = new HashMap<>();
    private volatile ServerStore store;

    private BallCircleServer(int httpPort, int socketPort) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    exchange.close();
                }
            }
        });
        chat = new ChatSocketServer(this, socketPort);
        reset();
        route("/uploadServlet", null, new Handler() {
            @Override
            public Object handle(Request request) {
                List<Map<String, String>> results = new ArrayList<>();
                for (Upload upload : request.files) {
                    String name = upload.filename;
                    String path = "/upload/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/"
                            + request.store.newId() + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
                    request.store.files.put(path, upload.data);
                    Map<String, String> result = new HashMap<>();
                    result.put("result", path);
                    results.add(result);
                }
                return ok(results);
            }
        });
        AccountHandlers.register(this);
        UserInfoHandlers.register(this);
        HomeHandlers.register(this);
        CommonHandlers.register(this);
        VipHandlers.register(this);
        BPCommentHandlers.register(this);
        CoachHandlers.register(this);
        EventHandlers.register(this);
        MediaHandlers.register(this);
        FeedHandlers.register(this);
        GroupHandlers.register(this);
        PeopleHandlers.register(this);
        ChatHandlers.register(this);
        httpServer.start();
    }

    public static BallCircleServer start() throws IOException {
        return new BallCircleServer(0, 0);
    }

    public String baseUrl() {
        return "http://" + HOST + ":" + httpServer.getAddress().getPort();
    }

    public String socketHost() {
        return HOST;
    }

    public int socketPort() {
        return chat.port();
    }

    //给用户推送通知用
    public ChatSocketServer chat() {
        return chat;
    }

    public ServerStore store() {
        return store;
    }

    //清空全部数据，断开聊天连接
    public void reset() {
        ServerStore fresh = new ServerStore();
        fresh.release.put("android_name", "1.0");
        fresh.release.put("name", "1.0");
        fresh.release.put("android_url", baseUrl() + "/upload/apk/BallGameCircle1.0.apk");
        fresh.release.put("content", "");
        store = fresh;
        chat.closeAll();
    }

    public void stop() {
        httpServer.stop(0);
        chat.close();
    }

    //注册一个操作：路径 + type（没有 type 的路径传 null）
    public void route(String path, String type, Handler handler) {
        routes.put(path + "#" + (type == null ? "" : type), handler);
    }

    public static Map<String, Object> code(String code) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        return body;
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> body = code("0");
        body.put("data", data);
        return body;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ServerStore current = store;
        if ("GET".equals(exchange.getRequestMethod())) {
            byte[] file;
            synchronized (current) {
                file = current.files.get(path);
            }
            if (file == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String type = URLConnection.guessContentTypeFromName(path);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(exchange, file);
            return;
        }
        Request request = new Request(current);
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parseMultipart(body, contentType, request);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), request.form);
        }
        String type = request.get("type");
        Handler handler = routes.get(path + "#" + (type == null ? "" : type));
        if (handler == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        Object result;
        synchronized (current) {
            result = handler.handle(request);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] data) throws IOException {
        exchange.sendResponseHeaders(200, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void parseForm(String body, Map<String, String> form) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    //按 boundary 拆分各部分；ISO-8859-1 与字节一一对应，文件内容原样保留
    static void parseMultipart(byte[] body, String contentType, Request request) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            Matcher name = NAME.matcher(head);
            Matcher filename = FILENAME.matcher(head);
            if (!name.find()) continue;
            if (filename.find()) {
                request.files.add(new Upload(name.group(1), filename.group(1), bytes));
            } else {
                request.form.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
