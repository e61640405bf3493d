// 应用后端（服务器）替身的一部分：各模块共用的操作（今日次数、举报、收藏、VIP 信息、VIP 动图）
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

class CommonHandlers {
    //VIP 套餐：type 1 一个月，2 三个月，3 半年，4 一年；现价、原价
    static final String[][] VIP_PLANS = {{"1", "10", ""}, {"2", "28", "30"}, {"3", "50", "60"}, {"4", "90", "120"}};

    static void register(BallCircleServer server) {
        //今日次数：list1 操作种类，list2 用户 id；种类 1（发知识帖）另回 isVIP
        server.route("/main_teltalia", "getTodayNumber", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                if (user == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("today_count", String.valueOf(request.store.today(user.id, request.get("list1"))));
                data.put("isVIP", user.isVip() ? "1" : "0");
                return ok(data);
            }
        });
        //举报：list1 举报人，list2 对象，list3 理由，list4 证据图片，list5 补充说明，list6 内容种类
        server.route("/main_teltalia", "UserReportCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                if (request.auth(request.get("list1")) == null) return code("00");
                Map<String, String> report = new LinkedHashMap<>();
                for (int i = 1; i <= 6; i++) {
                    report.put("list" + i, request.get("list" + i));
                }
                request.store.reports.add(report);
                return code("0");
            }
        });
        //收藏：list1 用户，list2 标题/文字，list3 种类，list4 对象 id，list5 图标，list6 地址
        server.route("/main_teltalia", "Collect_insert", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                Map<String, String> item = new LinkedHashMap<>();
                item.put("collect_id", request.store.newId());
                item.put("user_id", user.id);
                item.put("title", request.get("list2"));
                item.put("type", request.get("list3"));
                item.put("set_id", request.get("list4"));
                item.put("img", request.get("list5"));
                item.put("url", request.get("list6"));
                item.put("date", ServerStore.now());
                request.store.collections.add(item);
                return ok("成功");
            }
        });
        //我的收藏，新的在前；带上被收藏者的头像昵称
        server.route("/main_teltalia", "Collect_get", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                List<Map<String, String>> mine = new ArrayList<>();
                for (Map<String, String> item : request.store.collections) {
                    if (!user.id.equals(item.get("user_id"))) continue;
                    Map<String, String> detail = new LinkedHashMap<>(item);
                    ServerStore.User owner = request.store.users.get(item.get("set_id"));
                    detail.put("user_img", owner == null ? "" : owner.info.get("user_img"));
                    detail.put("user_nickname", owner == null ? "" : owner.nickname());
                    mine.add(detail);
                }
                Collections.reverse(mine);
                return ok(mine);
            }
        });
        //删除收藏：list1 collect_id，只能删自己的；不存在时 "1"
        server.route("/main_teltalia", "Collect_del", new Handler() {
            @Override
            public Object handle(Request request) {
                for (Map<String, String> item : request.store.collections) {
                    if (item.get("collect_id").equals(request.get("list1"))) {
                        if (request.auth(item.get("user_id")) == null) return code("00");
                        request.store.collections.remove(item);
                        return code("0");
                    }
                }
                //已不存在（已在别处删掉）：删除失败
                return code("1");
            }
        });
        //VIP 信息：list1 查看谁的（自己或要赠送的好友），list2 当前用户
        server.route("/main_teltalia", "getVIPPage", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User target = request.store.users.get(request.get("list1"));
                if (request.auth(request.get("list2")) == null || target == null) return code("00");
                List<Map<String, Object>> plans = new ArrayList<>();
                for (String[] plan : VIP_PLANS) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("type", Integer.parseInt(plan[0]));
                    item.put("new", plan[1]);
                    item.put("old", plan[2]);
                    plans.add(item);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isVIP", target.isVip() ? "1" : "0");
                data.put("over_date", target.vipOverDate == null ? "" : target.vipOverDate);
                data.put("user_nickname", target.nickname());
                data.put("data_list", plans);
                return ok(Collections.singletonList(data));
            }
        });
        //单聊前检查：list1 发送者，list2 接收者；"3" 可发，"0" 已被对方删除，"7" 被对方拉黑
        server.route("/main_teltalia", "getStatus", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                ServerStore.Relation relation = request.store.relation(request.get("list2"), user.id);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", relation == null || relation.state != 3 ? "0" : "1".equals(relation.isBlacklist) ? "7" : "3");
                return ok(data);
            }
        });
        //VIP 动图表（EGifController 字段）
        server.route("/main_teltalia", "getGIF", new Handler() {
            @Override
            public Object handle(Request request) {
                return ok(request.store.gifs);
            }
        });
    }
}
