// 应用后端（服务器）替身的一部分：首页（排行榜、版本、地区表、我的圈子）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class HomeHandlers {
    static final int RANK_SIZE = 10;
    static final String VISITOR_NICKNAME = "游客";

    static void register(BallCircleServer server) {
        //排行榜：自己的头像昵称 + 按积分排名的前 10 位（只算填了昵称的用户）；游客（user_id 为空）昵称为“游客”
        server.route("/qiuyou", "MPRanklist", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User self = request.auth(request.get("user_id"));
                boolean visitor = request.get("user_id") == null || request.get("user_id").isEmpty();
                if (self == null && !visitor) return code("00");
                List<ServerStore.User> ranked = new ArrayList<>();
                for (ServerStore.User user : request.store.users.values()) {
                    if (!user.nickname().isEmpty()) ranked.add(user);
                }
                Collections.sort(ranked, new Comparator<ServerStore.User>() {
                    @Override
                    public int compare(ServerStore.User a, ServerStore.User b) {
                        return b.points - a.points;
                    }
                });
                List<Map<String, Object>> rankList = new ArrayList<>();
                for (int i = 0; i < ranked.size() && i < RANK_SIZE; i++) {
                    ServerStore.User user = ranked.get(i);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("user_id", user.id);
                    item.put("user_img", user.info.get("user_img"));
                    item.put("user_nickname", user.nickname());
                    item.put("user_FirstBall", user.info.get("user_FirstBall"));
                    item.put("user_position", String.valueOf(i + 1));
                    rankList.add(item);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_img", visitor ? null : self.info.get("user_img"));
                data.put("user_nickname", visitor ? VISITOR_NICKNAME : self.nickname());
                data.put("rank_list", rankList);
                return ok(data);
            }
        });
        //最新版本
        server.route("/qiuyou", "vNO", new Handler() {
            @Override
            public Object handle(Request request) {
                return request.store.release.isEmpty() ? code("00") : ok(request.store.release);
            }
        });
        //地区表：country[] -> province[] -> city[]{id,name}
        server.route("/main_teltalia", "AddressBook", new Handler() {
            @Override
            public Object handle(Request request) {
                Map<String, Object> root = new LinkedHashMap<>();
                root.put("country", request.store.countries);
                return ok(root);
            }
        });
        //已加入的圈子：list1 用户 id
        server.route("/main_teltalia", "GetMyGroup", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                List<Map<String, Object>> circles = new ArrayList<>();
                for (ServerStore.Circle circle : request.store.circles.values()) {
                    if (circle.members.contains(user.id)) circles.add(circleItem(request.store, circle, user));
                }
                return ok(circles);
            }
        });
    }

    //ECircle（不带本地主键 id）；g_imgs 为前 6 位成员的头像
    static Map<String, Object> circleItem(ServerStore store, ServerStore.Circle circle, ServerStore.User viewer) {
        StringBuilder imgs = new StringBuilder();
        for (int i = 0, n = 0; i < circle.members.size() && n < 6; i++) {
            ServerStore.User member = store.users.get(circle.members.get(i));
            String img = member == null ? null : member.info.get("user_img");
            if (img != null && !img.isEmpty()) {
                imgs.append(n++ > 0 ? "," : "").append(img);
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("g_id", circle.g_id);
        item.put("g_name", circle.g_name);
        item.put("g_intro", circle.g_intro);
        item.put("g_backimg", circle.g_backimg);
        item.put("g_ballType", circle.g_ballType);
        item.put("leader_id", circle.leader_id);
        item.put("CRTDATE", circle.CRTDATE);
        item.put("g_imgs", imgs.toString());
        item.put("g_status", circle.g_status);
        item.put("other_name", viewer.nickname());
        return item;
    }
}
