// 应用后端（服务器）替身的一部分：球友（加好友、好友设置、删除好友、按球友号查找、通讯录状态、短信邀请）、
// 球友页（资料、点赞、印象、语音介绍与相册）与找球友列表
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

class PeopleHandlers {
    //手机号格式不对时 sendSMSInfo 回 "7"
    static final String MOBILE = "1\\d{10}", BAD_PHONE = "7";
    //非 VIP 看别人的私密相册时，每张图换成这张
    static final String NOT_SEE = "/upload/img/not_see.png";

    static void register(final BallCircleServer server) {
        //打招呼（申请加好友）：list1 申请人，list2 对方，list3 验证信息；对方收到 TCP 11 通知
        server.route("/main_teltalia", "AddFriendByInfoUserId", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.User target = request.store.users.get(request.get("list2"));
                if (user == null || target == null || target == user) return code("00");
                ServerStore.Relation theirs = request.store.relation(target.id, user.id);
                if (theirs != null && theirs.state == 3) {
                    //对方仍把我当好友：直接恢复
                    request.store.setRelation(user.id, target.id, 3, null);
                } else {
                    request.store.setRelation(user.id, target.id, 2, null);
                    request.store.setRelation(target.id, user.id, 1, request.get("list3"));
                    server.chat().push(target.id, friendNotice(user, request.get("list3")));
                }
                return code("0");
            }
        });
        //同意好友申请或扫二维码加好友：list1 当前用户，list2 对方；对方收到 TCP 11 通知
        server.route("/main_teltalia", "AddFriendByUserId", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.User other = request.store.users.get(request.get("list2"));
                if (user == null || other == null || other == user) return code("00");
                request.store.befriend(user.id, other.id);
                server.chat().push(other.id, friendNotice(user, ""));
                return code("0");
            }
        });
        //删除好友：list1 当前用户，list2 对方；只删自己这边，对方再发消息时 getStatus 回 "0"
        server.route("/main_teltalia", "DelSetId", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Relation relation = user == null ? null : request.store.relation(user.id, request.get("list2"));
                if (relation == null) return code("00");
                request.store.relations.remove(relation);
                return code("0");
            }
        });
        //好友设置：list1 当前用户，list2 好友；没有关系时 data 为空（客户端用默认值）
        server.route("/main_teltalia", "SetIdAuthGet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                ServerStore.Relation relation = request.store.relation(user.id, request.get("list2"));
                if (relation == null) return ok(null);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("set_id", relation.other);
                data.put("user_id", user.id);
                data.put("setNickname", relation.remark);
                data.put("isHeSeeMy", relation.isHeSeeMy);
                data.put("isMySeeHe", relation.isMySeeHe);
                data.put("isBlacklist", relation.isBlacklist);
                return ok(data);
            }
        });
        //修改好友设置：list3 备注，list4 不让他看我的动态，list5 不看他的动态，list6 拉黑；只能改好友的
        server.route("/main_teltalia", "SetIdAuthCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Relation relation = user == null ? null : request.store.relation(user.id, request.get("list2"));
                if (relation == null || relation.state != 3) return code("00");
                relation.remark = request.get("list3");
                relation.isHeSeeMy = request.get("list4");
                relation.isMySeeHe = request.get("list5");
                relation.isBlacklist = request.get("list6");
                return code("0");
            }
        });
        //按球友号查找：list1 球友号；找不到时 user_id 为空
        server.route("/main_teltalia", "getFriendByNO", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", "");
                for (ServerStore.User user : request.store.users.values()) {
                    if (user.ballFriendNum.equals(request.get("list1"))) data.put("user_id", user.id);
                }
                return ok(data);
            }
        });
        //通讯录号码的账号状态：phone 号码 CSV；0 未注册，4 已发短信邀请，2 可加好友，6 已申请，3 好友或自己
        server.route("/main_action", "CheckPhoneStatus", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("user_id"));
                if (user == null) return code("00");
                List<Map<String, Object>> data = new ArrayList<>();
                for (String phone : request.get("phone").split(",")) {
                    ServerStore.User owner = request.store.userByPhone(phone);
                    ServerStore.Relation relation = owner == null ? null : request.store.relation(user.id, owner.id);
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("phone", phone);
                    item.put("phone_id", owner == null ? "" : owner.id);
                    item.put("user_img", owner == null ? "" : owner.info.get("user_img"));
                    item.put("status", owner == null ? (request.store.invited.contains(user.id + "#" + phone) ? 4 : 0)
                            : owner == user || relation != null && relation.state == 3 ? 3 : relation != null && relation.state == 2 ? 6 : 2);
                    data.add(item);
                }
                return ok(data);
            }
        });
        //短信邀请未注册的通讯录好友：phone, text, user_id
        server.route("/main_action", "sendSMSInfo", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("user_id"));
                if (user == null) return code("00");
                String phone = request.get("phone");
                if (phone == null || !phone.matches(MOBILE)) return code(BAD_PHONE);
                request.store.sms.send(phone, "sendSMSInfo", user.nickname() + "邀请您加入以球会友，球友号 " + user.ballFriendNum);
                request.store.invited.add(user.id + "#" + phone);
                return code("0");
            }
        });
        //球友页：list1 被查看的用户，list2 查看者
        server.route("/main_teltalia", "GetFindFriend_info", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list2"));
                ServerStore.User page = request.store.users.get(request.get("list1"));
                if (viewer == null || page == null) return code("00");
                Map<String, Object> data = page.detail();
                data.put("friend_state", friendState(request.store, viewer.id, page.id));
                int praised = 0;
                for (String praise : request.store.praises) {
                    if (praise.endsWith("#" + page.id)) praised++;
                }
                data.put("Find_praise", String.valueOf(praised));
                data.put("FindPraise_state", request.store.praises.contains(viewer.id + "#" + page.id) ? "0" : "1");
                data.put("redHeart", hearts(request.store, page.id, "1"));
                data.put("blackHeart", hearts(request.store, page.id, "0"));
                data.put("isHot", or(page.info.get("isHot"), "0"));
                data.put("my_isVIP", viewer.isVip() ? "1" : "0");
                data.put("cupScoreString", String.valueOf(page.points));
                data.put("F_img_list", recentImages(request.store, page.id));
                String secret = page.info.get("Find_imgs2");
                if (viewer != page && !viewer.isVip() && secret != null && !secret.isEmpty()) {
                    data.put("Find_imgs2", secret.replaceAll("[^,]+", NOT_SEE));
                }
                data.put("FindComment", impressions(request.store, page.id));
                return ok(data);
            }
        });
        //某用户收到的印象：list1 用户
        server.route("/main_teltalia", "GetFindComment", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                return ok(impressions(request.store, request.get("list1")));
            }
        });
        //写印象：list1 被评价的用户，list2 当前用户，list3 内容；只有还没写过的好友能写
        server.route("/main_teltalia", "FindComment_create", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Relation relation = user == null ? null : request.store.relation(user.id, request.get("list1"));
                if (relation == null || relation.state != 3 || request.get("list3") == null) return code("00");
                for (ServerStore.Impression impression : request.store.impressions) {
                    if (impression.page.equals(relation.other) && impression.writer.equals(user.id)) return code("00");
                }
                ServerStore.Impression impression = new ServerStore.Impression();
                impression.id = request.store.newId();
                impression.page = relation.other;
                impression.writer = user.id;
                impression.text = request.get("list3");
                impression.CRTDATE = ServerStore.now();
                request.store.impressions.add(impression);
                return code("0");
            }
        });
        //删除自己写的印象：list1 当前用户，list2 印象 id
        server.route("/main_teltalia", "FindComment_del", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Impression impression = impression(request);
                if (impression == null || !impression.writer.equals(request.get("list1"))) return code("00");
                request.store.impressions.remove(impression);
                return code("0");
            }
        });
        //赞同印象：list1 当前用户，list2 印象 id；每人一次
        server.route("/main_teltalia", "FindComment_Praise", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Impression impression = impression(request);
                return impression != null && impression.agreed.add(request.get("list1")) ? code("0") : code("00");
            }
        });
        //给球友点赞 / 取消：list1 当前用户，list2 被赞的用户
        server.route("/main_teltalia", "Find_Praise", new Handler() {
            @Override
            public Object handle(Request request) {
                return praise(request) != null && request.store.praises.add(praise(request)) ? code("0") : code("00");
            }
        });
        server.route("/main_teltalia", "FindPraise_del", new Handler() {
            @Override
            public Object handle(Request request) {
                return praise(request) != null && request.store.praises.remove(praise(request)) ? code("0") : code("00");
            }
        });
        //球友资料：list4 语音介绍，list7 公开相册 CSV，list8 私密相册 CSV，list9 用户；"" 不改，"0" 删除
        server.route("/main_teltalia", "FindFriend", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list9"));
                if (user == null) return code("00");
                String[][] fields = {{"list4", "Find_sound"}, {"list7", "Find_imgs"}, {"list8", "Find_imgs2"}};
                for (String[] field : fields) {
                    String value = request.get(field[0]);
                    if ("0".equals(value)) user.info.remove(field[1]);
                    else if (value != null && !value.isEmpty()) user.info.put(field[1], value);
                }
                return code("0");
            }
        });
        //找球友：list2 筛选串（球类、性别、地区、6 离我最近），list4 页码，list5 当前用户
        server.route("/main_teltalia", "GetFindFriend", new Handler() {
            @Override
            public Object handle(Request request) {
                final ServerStore.User viewer = request.auth(request.get("list5"));
                if (viewer == null) return code("00");
                ListFilter filter = ListFilter.parse(request.get("list2"));
                List<ServerStore.User> players = new ArrayList<>();
                for (ServerStore.User user : request.store.users.values()) {
                    String balls = user.info.get("user_FirstBall") + "," + user.info.get("user_SecondBalls");
                    if (user == viewer || user.nickname().isEmpty()
                            || filter.ball != null && !("," + balls + ",").contains("," + filter.ball + ",")
                            || filter.sex != null && !filter.sex.equals(user.info.get("user_sex"))
                            || !filter.inArea(user.info.get("user_location"))) continue;
                    players.add(user);
                }
                if (filter.nearest) {
                    Collections.sort(players, new Comparator<ServerStore.User>() {
                        @Override
                        public int compare(ServerStore.User a, ServerStore.User b) {
                            return Long.compare(metres(viewer, a), metres(viewer, b));
                        }
                    });
                }
                List<Map<String, Object>> data = new ArrayList<>();
                for (ServerStore.User user : ListFilter.page(players, request.get("list4"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    for (String key : new String[]{"user_FirstBall", "user_img", "user_nickname", "user_sex", "user_location", "Find_sound"}) {
                        item.put(key, or(user.info.get(key), ""));
                    }
                    item.put("user_id", user.id);
                    item.put("isVIP", user.isVip() ? "1" : "0");
                    item.put("my_isVIP", viewer.isVip() ? "1" : "0");
                    item.put("isHot", or(user.info.get("isHot"), "0"));
                    item.put("cupScoreString", String.valueOf(user.points));
                    data.add(item);
                }
                return ok(data);
            }
        });
    }

    //TCP 11（EFriendMsg）：好友申请或关系变化
    static Map<String, Object> friendNotice(ServerStore.User from, String text) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", 11);
        notice.put("user_id", from.id);
        notice.put("text", or(text, ""));
        notice.put("user_img", or(from.info.get("user_img"), ""));
        notice.put("user_nickname", from.nickname());
        return notice;
    }

    //查看者眼中的关系：7 对方拉黑了我，3 好友，6 已打招呼，0 无
    static int friendState(ServerStore store, String viewer, String page) {
        ServerStore.Relation theirs = store.relation(page, viewer), mine = store.relation(viewer, page);
        if (theirs != null && "1".equals(theirs.isBlacklist)) return 7;
        return mine == null ? 0 : mine.state == 3 ? 3 : mine.state == 2 ? 6 : 0;
    }

    //收到的红心（"1"）或黑心（"0"）：同城邀约、约战、课程里别人给的评价
    static String hearts(ServerStore store, String uid, String kind) {
        int count = 0;
        List<ServerStore.Event> events = new ArrayList<ServerStore.Event>(store.invitations.values());
        events.addAll(store.liveSports.values());
        for (ServerStore.Event event : events) {
            for (String[] heart : event.hearts) {
                if (heart[1].equals(uid) && heart[2].equals(kind)) count++;
            }
        }
        for (ServerStore.Course course : store.courses.values()) {
            for (Map.Entry<String, String> heart : course.hearts.entrySet()) {
                if (heart.getKey().endsWith(">" + uid) && heart.getValue().equals(kind)) count++;
            }
        }
        return String.valueOf(count);
    }

    //ImpressionDetail 列表，新的在前
    static List<Map<String, Object>> impressions(ServerStore store, String page) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (ServerStore.Impression impression : store.impressions) {
            if (!impression.page.equals(page)) continue;
            ServerStore.User writer = store.users.get(impression.writer);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("FindComment_id", impression.id);
            item.put("FindComment_userid", impression.page);
            item.put("user_id", impression.writer);
            item.put("user_img", writer == null ? "" : or(writer.info.get("user_img"), ""));
            item.put("FindComment_text", impression.text);
            item.put("FindComment_praise", String.valueOf(impression.agreed.size()));
            item.put("CRTDATE", impression.CRTDATE);
            list.add(0, item);
        }
        return list;
    }

    //最近动态里的图片（最多 4 张）
    static String recentImages(ServerStore store, String uid) {
        List<String> images = new ArrayList<>();
        List<ServerStore.Post> posts = new ArrayList<>(store.posts.values());
        Collections.reverse(posts);
        for (ServerStore.Post post : posts) {
            if (!uid.equals(post.F_user) || post.F_imgs == null || post.F_imgs.isEmpty()) continue;
            for (String img : post.F_imgs.split(",")) {
                if (images.size() < 4) images.add(img);
            }
        }
        return String.join(",", images);
    }

    static ServerStore.Impression impression(Request request) {
        if (request.auth(request.get("list1")) == null) return null;
        for (ServerStore.Impression impression : request.store.impressions) {
            if (impression.id.equals(request.get("list2"))) return impression;
        }
        return null;
    }

    //点赞记录 "点赞者#被赞者"；token 不对或对方不存在时 null
    static String praise(Request request) {
        ServerStore.User user = request.auth(request.get("list1"));
        ServerStore.User page = request.store.users.get(request.get("list2"));
        return user == null || page == null || user == page ? null : user.id + "#" + page.id;
    }

    //只带 token 的请求：token 所属的用户
    static ServerStore.User byToken(Request request) {
        for (ServerStore.User user : request.store.users.values()) {
            if (user.token != null && user.token.equals(request.get("token"))) return user;
        }
        return null;
    }

    static long metres(ServerStore.User viewer, ServerStore.User user) {
        String distance = ServerStore.distance(viewer.location, user.location);
        return distance.isEmpty() ? Long.MAX_VALUE : Long.parseLong(distance);
    }

    static String or(String value, String fallback) {
        return value == null ? fallback : value;
    }
}
