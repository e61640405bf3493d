// 应用后端（服务器）替身的一部分：聊天（单聊设置：免打扰、置顶）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class ChatHandlers {

    static void register(BallCircleServer server) {
        //单聊设置：list1 当前用户，list2 对方；没设置过时都为 "0"
        server.route("/main_teltalia", "UserAuthGet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                Map<String, String> setting = request.store.chatSettings.get(user.id + "#" + request.get("list2"));
                Map<String, String> data = new LinkedHashMap<>();
                data.put("isDisturbing", setting == null ? "0" : setting.get("isDisturbing"));
                data.put("isTop", setting == null ? "0" : setting.get("isTop"));
                return ok(data);
            }
        });
        //保存单聊设置：list1 当前用户，list2 对方，list3 免打扰，list4 置顶（"1" 开）
        server.route("/main_teltalia", "UserAuthCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null || !request.store.users.containsKey(request.get("list2"))) return code("00");
                Map<String, String> setting = new LinkedHashMap<>();
                setting.put("isDisturbing", "1".equals(request.get("list3")) ? "1" : "0");
                setting.put("isTop", "1".equals(request.get("list4")) ? "1" : "0");
                request.store.chatSettings.put(user.id + "#" + request.get("list2"), setting);
                return code("0");
            }
        });
    }
}
