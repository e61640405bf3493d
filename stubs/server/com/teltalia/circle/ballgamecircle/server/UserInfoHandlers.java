// 应用后端（服务器）替身的一部分：个人资料（读取、部分更新）与自己的好友列表
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class UserInfoHandlers {

    static void register(BallCircleServer server) {
        //读取资料：user_id 目标用户，i_id 查看者；status 为查看者与目标的关系（3 好友）
        server.route("/userinfo", "GetData", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("i_id"));
                ServerStore.User user = request.store.users.get(request.get("user_id"));
                if (viewer == null || user == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<String, Object>(user.info);
                data.put("user_id", user.id);
                data.put("user_ballFriendNum", user.ballFriendNum);
                ServerStore.Relation relation = request.store.relation(viewer.id, user.id);
                data.put("status", relation == null ? "0" : String.valueOf(relation.state));
                return ok(Collections.singletonList(data));
            }
        });
        //部分更新：只改请求里带来的字段
        server.route("/userinfo", "Update", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("user_id"));
                if (user == null) return code("00");
                for (Map.Entry<String, String> field : request.form.entrySet()) {
                    String key = field.getKey();
                    if (!key.equals("type") && !key.equals("user_id") && !key.equals("token")) {
                        user.info.put(key, field.getValue());
                    }
                }
                return code("0");
            }
        });
        //自己的资料与好友列表：id 用户 id
        server.route("/main_action", "GetUserInfo_FriendsList", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("id"));
                if (user == null) return code("00");
                List<Map<String, Object>> friends = new ArrayList<>();
                for (ServerStore.Relation relation : request.store.relations) {
                    ServerStore.User other = request.store.users.get(relation.other);
                    if (!relation.owner.equals(user.id) || other == null) continue;
                    Map<String, Object> detail = other.detail();
                    detail.put("chat_text", relation.text);
                    Map<String, Object> friend = new LinkedHashMap<>();
                    friend.put("Fr_state", relation.state);
                    friend.put("MF_id", detail);
                    friends.add(friend);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_info", user.detail());
                data.put("friends_list", friends);
                return ok(data);
            }
        });
    }
}
