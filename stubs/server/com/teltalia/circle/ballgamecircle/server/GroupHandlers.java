// 应用后端（服务器）替身的一部分：圈子（群）：推荐列表、群资料、群设置、建群、加人、移除/退群、入群申请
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

class GroupHandlers {
    //群成员上限（应用的提示“小组人数已达500人上限”）
    static final int MAX_MEMBERS = 500;
    //16 群已满，17 加上这些人会超过上限
    static final String GROUP_FULL = "16", OVER_LIMIT = "17";

    static void register(final BallCircleServer server) {
        //推荐圈子：list3 筛选串（球类代码，"1" 按人数，"2|地区"；"0" 不筛选），list4 页码，list5 用户 id；新建的在前
        server.route("/main_teltalia", "GetAllGroup", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list5"));
                if (user == null) return code("00");
                String ball = null, area = null;
                boolean byCount = false;
                for (String token : request.get("list3").split(",")) {
                    if (token.startsWith("2|")) area = token.substring(2);
                    else if ("1".equals(token)) byCount = true;
                    else if (token.matches("1\\d|20")) ball = token;
                }
                List<ServerStore.Circle> found = new ArrayList<>();
                for (ServerStore.Circle circle : request.store.circles.values()) {
                    if ((ball == null || ball.equals(circle.g_ballType)) && (area == null || circle.g_address != null && circle.g_address.contains(area))) {
                        found.add(0, circle);
                    }
                }
                if (byCount) {
                    Collections.sort(found, new Comparator<ServerStore.Circle>() {
                        @Override
                        public int compare(ServerStore.Circle a, ServerStore.Circle b) {
                            return b.members.size() - a.members.size();
                        }
                    });
                }
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.Circle circle : ListFilter.page(found, request.get("list4"))) {
                    items.add(HomeHandlers.circleItem(request.store, circle, user));
                }
                return ok(items);
            }
        });
        //群资料：list1 群 id，list2 用户 id；带成员列表，is_status "6" 表示该用户的入群申请待处理
        server.route("/main_teltalia", "BFGroupInfoGet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Circle circle = request.store.circles.get(request.get("list1"));
                if (user == null || circle == null) return code("00");
                Map<String, Object> item = groupItem(request.store, circle, user);
                List<Map<String, Object>> members = new ArrayList<>();
                for (String id : circle.members) {
                    ServerStore.User member = request.store.users.get(id);
                    if (member != null) members.add(member.detail());
                }
                item.put("g_memberInfoList", members);
                item.put("is_status", request.store.groupApplies.containsKey(key(circle.g_id, user.id)) ? "6" : "");
                return ok(item);
            }
        });
        //群设置：list1 群 id，list2 用户 id（须是成员）
        server.route("/main_teltalia", "GetGroupSetting", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Circle circle = request.store.circles.get(request.get("list1"));
                if (user == null || circle == null || !circle.members.contains(user.id)) return code("00");
                return ok(Collections.singletonList(groupItem(request.store, circle, user)));
            }
        });
        //改群设置：list1 用户，list2 群 id，list3 免打扰，list4 群昵称，list5 群名，list6 介绍，list7 背景；空的不改；
        //群名、介绍、背景只有群主能改
        server.route("/main_teltalia", "GroupAuthCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Circle circle = request.store.circles.get(request.get("list2"));
                if (user == null || circle == null || !circle.members.contains(user.id)) return code("00");
                String name = request.get("list5"), intro = request.get("list6"), bg = request.get("list7");
                if (!user.id.equals(circle.leader_id) && (changes(name, circle.g_name) || changes(intro, circle.g_intro) || changes(bg, circle.g_backimg))) {
                    return code("00");
                }
                if (!isEmpty(request.get("list3"))) request.store.groupDisturbing.put(key(circle.g_id, user.id), request.get("list3"));
                if (!isEmpty(request.get("list4"))) request.store.groupNicknames.put(key(circle.g_id, user.id), request.get("list4"));
                if (!isEmpty(name)) circle.g_name = name;
                if (!isEmpty(intro)) circle.g_intro = intro;
                if (!isEmpty(bg)) circle.g_backimg = bg;
                return code("0");
            }
        });
        //建群：name, g_intro, member_id（成员 id，含自己）, g_backimg, g_ballType, g_address, id 群主；回新群 id
        server.route("/main_action", "GroupFriends_add", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("id"));
                if (user == null) return code("00");
                ServerStore.Circle circle = request.store.addCircle(request.get("name"), user.id);
                circle.g_intro = request.get("g_intro");
                circle.g_backimg = request.get("g_backimg");
                circle.g_ballType = request.get("g_ballType");
                circle.g_address = request.get("g_address");
                for (String id : request.get("member_id").split(",")) {
                    if (request.store.users.containsKey(id) && !circle.members.contains(id)) circle.members.add(id);
                }
                return ok(circle.g_id);
            }
        });
        //加人：list1 群 id，list2 要加的用户 id（逗号分隔），只带 token；成员可以拉人、同意申请，非成员只能扫码加入自己
        server.route("/main_teltalia", "GroupMembers_add", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User caller = byToken(request);
                ServerStore.Circle circle = request.store.circles.get(request.get("list1"));
                if (caller == null || circle == null) return code("00");
                List<String> adding = new ArrayList<>();
                for (String id : request.get("list2").split(",")) {
                    if (request.store.users.containsKey(id) && !circle.members.contains(id) && !adding.contains(id)) adding.add(id);
                }
                if (!circle.members.contains(caller.id) && !(adding.size() == 1 && adding.get(0).equals(caller.id))) return code("00");
                if (circle.members.size() >= MAX_MEMBERS) return code(GROUP_FULL);
                if (circle.members.size() + adding.size() > MAX_MEMBERS) return code(OVER_LIMIT);
                for (String id : adding) {
                    circle.members.add(id);
                    request.store.groupApplies.remove(key(circle.g_id, id));
                }
                return code("0");
            }
        });
        //移除成员 / 退群：list1 群 id，list2 被移除的人，只带 token；群主可以移除别人，成员可以自己退出；
        //群主退出时由最早加入的成员接任并收到 31 通知，没人了群就解散
        server.route("/main_teltalia", "GroupMember_del", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User caller = byToken(request);
                ServerStore.Circle circle = request.store.circles.get(request.get("list1"));
                String target = request.get("list2");
                if (caller == null || circle == null || !circle.members.contains(target)) return code("00");
                if (!caller.id.equals(target) && !caller.id.equals(circle.leader_id)) return code("00");
                circle.members.remove(target);
                request.store.groupNicknames.remove(key(circle.g_id, target));
                request.store.groupDisturbing.remove(key(circle.g_id, target));
                if (circle.members.isEmpty()) {
                    request.store.circles.remove(circle.g_id);
                } else if (target.equals(circle.leader_id)) {
                    circle.leader_id = circle.members.get(0);
                    server.chat().push(circle.leader_id, notice(31, request.store, circle, caller, ""));
                }
                return code("0");
            }
        });
        //申请入群：list1 群 id，list2 申请人，list3 附言；群主收到 13 通知
        server.route("/main_teltalia", "GroupMembers_apply_add", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Circle circle = request.store.circles.get(request.get("list1"));
                if (user == null || circle == null || circle.members.contains(user.id)) return code("00");
                String text = request.get("list3") == null ? "" : request.get("list3");
                request.store.groupApplies.put(key(circle.g_id, user.id), text);
                server.chat().push(circle.leader_id, notice(13, request.store, circle, user, text));
                return code("0");
            }
        });
    }

    //ECircle 加上该用户在群里的设置：other_name / userName 群昵称（没设时为昵称），isDisturbing 免打扰
    static Map<String, Object> groupItem(ServerStore store, ServerStore.Circle circle, ServerStore.User user) {
        Map<String, Object> item = HomeHandlers.circleItem(store, circle, user);
        String nickname = store.groupNicknames.get(key(circle.g_id, user.id));
        String disturbing = store.groupDisturbing.get(key(circle.g_id, user.id));
        item.put("other_name", nickname == null ? user.nickname() : nickname);
        item.put("userName", item.get("other_name"));
        item.put("isDisturbing", disturbing == null ? "0" : disturbing);
        return item;
    }

    //入群申请（13）/ 群主变更（31）通知：EExtraChat 字段
    static Map<String, Object> notice(int type, ServerStore store, ServerStore.Circle circle, ServerStore.User user, String text) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", type);
        notice.put("user_id", user.id);
        notice.put("user_nickname", user.nickname());
        notice.put("user_img", user.info.get("user_img") == null ? "" : user.info.get("user_img"));
        notice.put("text", text);
        notice.put("group_id", circle.g_id);
        notice.put("group_nickname", circle.g_name);
        notice.put("group_name", circle.g_name);
        notice.put("group_img", HomeHandlers.circleItem(store, circle, user).get("g_imgs"));
        notice.put("send_time", ServerStore.now());
        return notice;
    }

    //只带 token 的请求：按 token 找到用户
    static ServerStore.User byToken(Request request) {
        String token = request.get("token");
        for (ServerStore.User user : request.store.users.values()) {
            if (token != null && token.equals(user.token)) return user;
        }
        return null;
    }

    static String key(String gid, String uid) {
        return gid + "#" + uid;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static boolean changes(String value, String current) {
        return !isEmpty(value) && !value.equals(current);
    }
}
