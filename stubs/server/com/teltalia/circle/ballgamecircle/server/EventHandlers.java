// 应用后端（服务器）替身的一部分：同城邀约与约战（列表、发布、报名、选定、签到、评价、个人的邀约与约战列表）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class EventHandlers {
    static final long HOUR = 3600 * 1000L;

    static void register(final BallCircleServer server) {
        //邀约列表：list3 筛选串，list4 页码，list5 用户
        server.route("/main_teltalia", "CityInvitation_Main", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list5"));
                if (viewer == null) return code("00");
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.Invitation inv : ListFilter.page(filter(request.store, request.store.invitations.values(), request.get("list3"), viewer), request.get("list4"))) {
                    items.add(invitationItem(request.store, inv, viewer));
                }
                return ok(items);
            }
        });
        //某人的邀约：list2 页码，list3 此人，list4 1 发布的 / 2 报名的 / 3 被选中参加的，list5 用户；报名者列表在 cityInvitationCount，人数在 CityInvitation_count
        server.route("/main_teltalia", "CityInvitationGetMy", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list5"));
                String uid = request.get("list3"), tab = request.get("list4");
                if (viewer == null || !request.store.users.containsKey(uid)) return code("00");
                List<ServerStore.Invitation> mine = new ArrayList<>();
                for (ServerStore.Invitation inv : request.store.invitations.values()) {
                    if ("1".equals(tab) ? uid.equals(inv.owner) : "2".equals(tab) ? inv.applicants.contains(uid) : uid.equals(inv.winner)) mine.add(inv);
                }
                Collections.reverse(mine);
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.Invitation inv : ListFilter.page(mine, request.get("list2"))) {
                    Map<String, Object> item = invitationItem(request.store, inv, viewer);
                    item.put("cityInvitationCount", item.get("CityInvitation_count"));
                    item.put("CityInvitation_count", String.valueOf(inv.applicants.size()));
                    items.add(item);
                }
                return ok(items);
            }
        });
        //邀约详情：list1 用户，list2 邀约；ApplyStatus 已报名，isCheck 已签到，isCommentHeart 已评价，today_wincount 发布者今天已在别的邀约选定过参加者
        server.route("/main_teltalia", "CityInvitationDetails", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list1"));
                ServerStore.Invitation inv = request.store.invitations.get(request.get("list2"));
                if (viewer == null || inv == null) return code("00");
                Map<String, Object> item = invitationItem(request.store, inv, viewer);
                boolean evaluated = evaluated(inv, viewer.id, null);
                item.put("ApplyStatus", flag(inv.applicants.contains(viewer.id)));
                item.put("isCheck", flag(inv.checkedIn.contains(viewer.id)));
                item.put("isCommentHeart", flag(evaluated));
                item.put("today_heartcount", flag(evaluated));
                item.put("today_wincount", flag(wonToday(request.store.invitations.values(), inv)));
                return ok(Collections.singletonList(item));
            }
        });
        //发布邀约：list1 主题，list2 目标，list3 图片，list4 付费方式，list6 可带朋友，list7 开始时间，list9 地址，list10 地点名，list11 语音，
        //list12 球类，list13 "经度,纬度"，list14 地区，list15 发布者；开始时间须在此后一个月内；今日首次发布 +2 积分
        server.route("/main_teltalia", "CityInvitation_create", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list15"));
                if (user == null || !complete(request, 1, 2, 3, 4, 7, 9, 10, 12, 13, 14) || !inAMonth(request.get("list7"))) return code("00");
                ServerStore.Invitation inv = new ServerStore.Invitation();
                inv.subject = request.get("list1");
                inv.goal = request.get("list2");
                inv.imgs = request.get("list3");
                inv.payway = request.get("list4");
                inv.allowAppend = "1".equals(request.get("list6")) ? "1" : "0";
                inv.startTime = request.get("list7");
                inv.address = request.get("list9");
                inv.place = request.get("list10");
                inv.sound = request.get("list11") == null ? "" : request.get("list11");
                inv.category = request.get("list12");
                inv.locationXY = request.get("list13");
                inv.area = request.get("list14");
                add(request.store, request.store.invitations, inv, user);
                request.store.didToday(user.id, "3", 2);
                return ok("成功");
            }
        });
        //报名 / 取消：list1 用户，list2 邀约，list3 "1" 报名 / "2" 取消；开始前、选定参加者前才可以；通知发布者（type 14，status 1 报名 / 2 取消）
        server.route("/main_teltalia", "CityInvitationApplyCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Invitation inv = request.store.invitations.get(request.get("list2"));
                boolean apply = "1".equals(request.get("list3"));
                if (user == null || inv == null || user.id.equals(inv.owner) || !inv.winner.isEmpty() || time(inv.startTime) <= now()
                        || apply == inv.applicants.contains(user.id)) return code("00");
                if (apply) inv.applicants.add(user.id);
                else inv.applicants.remove(user.id);
                server.chat().push(inv.owner, notice(14, user, apply ? 1 : 2, inv.id));
                return code("0");
            }
        });
        //选定参加者：list1 报名者，list2 邀约；只有发布者可以（token），只选一人，每天只能选定一场；通知被选中者（type 15）
        server.route("/main_teltalia", "CityInvitationWinner", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Invitation inv = request.store.invitations.get(request.get("list2"));
                ServerStore.User owner = inv == null ? null : request.auth(inv.owner);
                if (owner == null || !inv.winner.isEmpty() || !inv.applicants.contains(request.get("list1"))
                        || wonToday(request.store.invitations.values(), inv)) return code("00");
                inv.winner = request.get("list1");
                inv.winDate = ServerStore.now().substring(0, 10);
                server.chat().push(inv.winner, notice(15, owner, 1, inv.id));
                return code("0");
            }
        });
        //实地签到：list1 用户，list2 邀约；发布者与选中者，开始前 1 小时到开始后 3 小时；今日首次发布者 +2、参加者 +1 积分；data 非空为成功
        server.route("/main_teltalia", "CityInvitationCheckCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Invitation inv = request.store.invitations.get(request.get("list2"));
                if (user == null || inv == null || inv.winner.isEmpty() || !user.id.equals(inv.owner) && !user.id.equals(inv.winner)
                        || inv.checkedIn.contains(user.id) || !inTime(inv.startTime, inv.startTime, 3 * HOUR)) return code("00");
                inv.checkedIn.add(user.id);
                request.store.didToday(user.id, "4", user.id.equals(inv.owner) ? 2 : 1);
                return ok("成功");
            }
        });
        //评价：list1 邀约，list2 被评价人，list3 "1" 红心 / "0" 黑心，list4 评价人；签到过的发布者与选中者互评，各一次；今日首次 +1 积分
        server.route("/main_teltalia", "cityinvitationCommentForHeart", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list4"));
                ServerStore.Invitation inv = request.store.invitations.get(request.get("list1"));
                String other = user == null || inv == null ? null : user.id.equals(inv.owner) ? inv.winner : user.id.equals(inv.winner) ? inv.owner : null;
                if (other == null || other.isEmpty() || !other.equals(request.get("list2")) || !inv.checkedIn.contains(user.id)
                        || evaluated(inv, user.id, null)) return code("00");
                inv.hearts.add(new String[]{user.id, other, "1".equals(request.get("list3")) ? "1" : "0"});
                request.store.didToday(user.id, "5", 1);
                return code("0");
            }
        });

        //约战列表：list3 筛选串，list4 页码，list5 用户
        server.route("/main_teltalia", "LiveSportsMain", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list5"));
                if (viewer == null) return code("00");
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.LiveSports ls : ListFilter.page(filter(request.store, request.store.liveSports.values(), request.get("list3"), viewer), request.get("list4"))) {
                    items.add(sportsItem(request.store, ls, viewer));
                }
                return ok(items);
            }
        });
        //某人的约战：list2 1 发布的 / 2 报名或围观的 / 3 参战的，list4 页码，list5 此人，list6 用户
        server.route("/main_teltalia", "LiveSportsMainMy", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list6"));
                String uid = request.get("list5"), tab = request.get("list2");
                if (viewer == null || !request.store.users.containsKey(uid)) return code("00");
                List<ServerStore.LiveSports> mine = new ArrayList<>();
                for (ServerStore.LiveSports ls : request.store.liveSports.values()) {
                    if ("1".equals(tab) ? uid.equals(ls.owner) : "3".equals(tab) ? ls.winners.contains(uid)
                            : ls.applicants.contains(uid) || ls.winners.contains(uid) || ls.watchers.contains(uid)) mine.add(ls);
                }
                Collections.reverse(mine);
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.LiveSports ls : ListFilter.page(mine, request.get("list4"))) {
                    items.add(sportsItem(request.store, ls, viewer));
                }
                return ok(items);
            }
        });
        //约战详情：list1 用户，list2 约战；参战者、围观者带 is_check（已签到）与 today_heartcount（用户已评价过此人）
        server.route("/main_teltalia", "LiveSportsDetails", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list1"));
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list2"));
                if (viewer == null || ls == null) return code("00");
                Map<String, Object> item = sportsItem(request.store, ls, viewer);
                ServerStore.User owner = request.store.users.get(ls.owner);
                boolean evaluated = evaluated(ls, viewer.id, null);
                item.put("publisherUserId", ls.owner);
                item.put("pushlisherSex", info(owner, "user_sex"));
                item.put("pushlisherSign", info(owner, "user_sign"));
                item.put("goalDescribe", ls.goal);
                item.put("address", ls.address);
                item.put("judgeState", "");
                item.put("isCheck", flag(ls.checkedIn.contains(viewer.id)));
                item.put("isCommentHeart", flag(evaluated));
                item.put("today_heartcount", flag(evaluated));
                item.put("today_wincount", flag(wonToday(request.store.liveSports.values(), ls)));
                item.put("applyInfo", people(request.store, ls.applicants, null, null));
                item.put("applyWinnerInfo", people(request.store, ls.winners, ls, viewer));
                item.put("watchInfo", people(request.store, ls.watchers, ls, viewer));
                item.put("LSPraiseCupInfo", new ArrayList<>());
                item.put("watchWinnerInfo", new ArrayList<>());
                return ok(Collections.singletonList(item));
            }
        });
        //发布约战：list1 主题，list2 目标，list3 图片，list4 付费方式，list5 人均价，list6 邀请人数，list7 开始，list8 结束，list9 地址，list10 地点名，
        //list11 球类，list12 "经度,纬度"，list13 地区，list16 发布者；开始须在此后一个月内，结束晚于开始；今日首次发布 +2 积分
        server.route("/main_teltalia", "LiveSportsCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list16"));
                if (user == null || !complete(request, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13) || !inAMonth(request.get("list7"))
                        || time(request.get("list8")) <= time(request.get("list7")) || !request.get("list6").matches("[1-9]\\d*")) return code("00");
                ServerStore.LiveSports ls = new ServerStore.LiveSports();
                ls.subject = request.get("list1");
                ls.goal = request.get("list2");
                ls.imgs = request.get("list3");
                ls.payway = request.get("list4");
                ls.averagePrice = request.get("list5");
                ls.inviteCount = request.get("list6");
                ls.startTime = request.get("list7");
                ls.endTime = request.get("list8");
                ls.address = request.get("list9");
                ls.place = request.get("list10");
                ls.category = request.get("list11");
                ls.locationXY = request.get("list12");
                ls.area = request.get("list13");
                add(request.store, request.store.liveSports, ls, user);
                request.store.didToday(user.id, "6", 2);
                return code("0");
            }
        });
        //报名参战 / 取消：list1 用户，list2 约战，list3 "1" 报名 / "0" 取消；开始前，被选为参战者前才可取消；通知发布者（type 16，status 1 报名 / 0 取消）
        server.route("/main_teltalia", "LiveSportsApply", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list2"));
                boolean apply = "1".equals(request.get("list3"));
                if (user == null || ls == null || user.id.equals(ls.owner) || time(ls.startTime) <= now()
                        || (apply ? ls.applicants.contains(user.id) || ls.winners.contains(user.id) || ls.watchers.contains(user.id)
                        : !ls.applicants.contains(user.id))) return code("00");
                if (apply) ls.applicants.add(user.id);
                else ls.applicants.remove(user.id);
                server.chat().push(ls.owner, notice(16, user, apply ? 1 : 0, ls.id));
                return code("0");
            }
        });
        //报名围观 / 取消：list1 用户，list2 约战，list3 "1" 围观 / "0" 取消；开始前，已有参战者，自己没有报名参战
        server.route("/main_teltalia", "LiveSportsWatch", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list2"));
                boolean watch = "1".equals(request.get("list3"));
                if (user == null || ls == null || user.id.equals(ls.owner) || time(ls.startTime) <= now()
                        || (watch ? ls.winners.isEmpty() || ls.applicants.contains(user.id) || ls.winners.contains(user.id) || ls.watchers.contains(user.id)
                        : !ls.watchers.contains(user.id))) return code("00");
                if (watch) ls.watchers.add(user.id);
                else ls.watchers.remove(user.id);
                return code("0");
            }
        });
        //选定参战者：list1 约战，list2 报名者；只有发布者可以（token），开始前，不超过邀请人数，每天只能在一场约战中选定；通知被选中者（type 17）
        server.route("/main_teltalia", "LiveSportsApplyWinner", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list1"));
                ServerStore.User owner = ls == null ? null : request.auth(ls.owner);
                String uid = request.get("list2");
                if (owner == null || !ls.applicants.contains(uid) || ls.winners.size() >= Integer.parseInt(ls.inviteCount)
                        || time(ls.startTime) <= now() || wonToday(request.store.liveSports.values(), ls)) return code("00");
                ls.applicants.remove(uid);
                ls.winners.add(uid);
                ls.winDate = ServerStore.now().substring(0, 10);
                server.chat().push(uid, notice(17, owner, 1, ls.id));
                return code("0");
            }
        });
        //实地签到：list1 用户，list2 约战；发布者、参战者、围观者，已有参战者，开始前 1 小时到结束后 1 小时；今日首次发布者 +2、参战者 +1 积分（围观者不加）
        server.route("/main_teltalia", "LiveSportsCheck", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list2"));
                if (user == null || ls == null || ls.winners.isEmpty() || !taking(ls, user.id) || ls.checkedIn.contains(user.id)
                        || !inTime(ls.startTime, ls.endTime, HOUR)) return code("00");
                ls.checkedIn.add(user.id);
                request.store.didToday(user.id, "7", user.id.equals(ls.owner) ? 2 : ls.winners.contains(user.id) ? 1 : 0);
                return code("0");
            }
        });
        //评价：list1 约战，list2 被评价人 CSV，list3 对应的 "1" 红心 / "0" 黑心 CSV，list4 评价人；签到后一次评价发布者与签到过的其他人；今日首次 +1 积分（围观者不加）
        server.route("/main_teltalia", "liveSportsCommentForHeart", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list4"));
                ServerStore.LiveSports ls = request.store.liveSports.get(request.get("list1"));
                if (user == null || ls == null || !ls.checkedIn.contains(user.id) || evaluated(ls, user.id, null)) return code("00");
                String[] uids = request.get("list2").split(","), hearts = request.get("list3").split(",");
                if (uids.length != hearts.length) return code("00");
                for (String uid : uids) {
                    if (uid.equals(user.id) || !uid.equals(ls.owner) && !(taking(ls, uid) && ls.checkedIn.contains(uid))) return code("00");
                }
                for (int i = 0; i < uids.length; i++) {
                    ls.hearts.add(new String[]{user.id, uids[i], "1".equals(hearts[i]) ? "1" : "0"});
                }
                request.store.didToday(user.id, "8", ls.watchers.contains(user.id) ? 0 : 1);
                return code("0");
            }
        });
    }

    //按筛选串挑出：球类、发布者性别、地区；新的在前，离我最近或按信用度（发布者的红心数）排序
    static <T extends ServerStore.Event> List<T> filter(final ServerStore store, Collection<T> events, String text, final ServerStore.User viewer) {
        ListFilter filter = ListFilter.parse(text);
        List<T> list = new ArrayList<>();
        for (T event : events) {
            if ((filter.ball == null || filter.ball.equals(event.category)) && filter.inArea(event.area)
                    && (filter.sex == null || filter.sex.equals(info(store.users.get(event.owner), "user_sex")))) list.add(event);
        }
        Collections.reverse(list);
        if (filter.nearest) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return Double.compare(metres(viewer, a), metres(viewer, b));
                }
            });
        } else if (filter.byCredit) {
            Collections.sort(list, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return Integer.parseInt(hearts(store, b.owner, "1")) - Integer.parseInt(hearts(store, a.owner, "1"));
                }
            });
        }
        return list;
    }

    static double metres(ServerStore.User viewer, ServerStore.Event event) {
        String distance = ServerStore.distance(viewer.location, event.locationXY);
        return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance);
    }

    //邀约（InvitationResponseBody / InvitationDetailBody 的字段）；发布者的资料，红心黑心数，与用户的距离，报名者
    static Map<String, Object> invitationItem(ServerStore store, ServerStore.Invitation inv, ServerStore.User viewer) {
        ServerStore.User owner = store.users.get(inv.owner);
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[]{"user_nickname", "user_img", "user_sex", "user_age", "user_FirstBall", "user_sign", "user_location"}) {
            item.put(key, info(owner, key));
        }
        item.put("user_id", inv.owner);
        item.put("CityInvitation_id", inv.id);
        item.put("CityInvitation_userid", inv.owner);
        item.put("CityInvitation_subject", inv.subject);
        item.put("CityInvitation_goal", inv.goal);
        item.put("CityInvitation_imgs", inv.imgs);
        item.put("CityInvitation_payway", inv.payway);
        item.put("CityInvitation_allow_append", inv.allowAppend);
        item.put("CityInvitation_start_time", inv.startTime);
        item.put("CityInvitation_end_time", "");
        item.put("CityInvitation_address", inv.address);
        item.put("CityInvitation_place", inv.place);
        item.put("CityInvitation_sound", inv.sound);
        item.put("CityInvitationLocationXY", inv.locationXY);
        item.put("CityInvitationWinner", inv.winner);
        item.put("category", inv.category);
        item.put("Category", inv.category);
        item.put("CRTDATE", inv.CRTDATE);
        item.put("CityInvitationIntegrityCount", hearts(store, inv.owner, "1"));
        item.put("CityInvitationNoIntegrityCount", hearts(store, inv.owner, "0"));
        item.put("location_distance", ServerStore.distance(viewer.location, inv.locationXY));
        item.put("CityInvitation_count", people(store, inv.applicants, null, null));
        return item;
    }

    //约战（LiveSportsBody 的字段）
    static Map<String, Object> sportsItem(ServerStore store, ServerStore.LiveSports ls, ServerStore.User viewer) {
        ServerStore.User owner = store.users.get(ls.owner);
        String distance = ServerStore.distance(viewer.location, ls.locationXY);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("liveSportsId", ls.id);
        item.put("liveSportsUserid", ls.owner);
        item.put("publisherName", info(owner, "user_nickname"));
        item.put("publisherIcon", info(owner, "user_img"));
        item.put("publisherSex", info(owner, "user_sex"));
        item.put("user_FirstBall", info(owner, "user_FirstBall"));
        item.put("category", ls.category);
        item.put("liveSportsSubject", ls.subject);
        item.put("liveSportsImgs", ls.imgs);
        item.put("liveSportsBackImg", ls.imgs.split(",")[0]);
        item.put("payWay", ls.payway);
        item.put("averagePrice", ls.averagePrice);
        item.put("invitaionCount", ls.inviteCount);
        item.put("place", ls.place);
        item.put("distance_xy", ls.locationXY);
        item.put("activityStartTime", ls.startTime);
        item.put("endTime", ls.endTime);
        item.put("CRTDATE", ls.CRTDATE);
        item.put("appliedCount", String.valueOf(ls.applicants.size() + ls.winners.size()));
        item.put("watchedCount", String.valueOf(ls.watchers.size()));
        item.put("applyWinner", String.valueOf(ls.winners.size()));
        item.put("integrityCount", hearts(store, ls.owner, "1"));
        item.put("integrityNoCount", hearts(store, ls.owner, "0"));
        item.put("distance", distance);
        item.put("distance_sort", distance);
        item.put("liveSportsJudge", "");
        item.put("praiseCup", "");
        return item;
    }

    //头像昵称列表；给了约战时另带 is_check（已签到）与 today_heartcount（viewer 已评价过此人）
    static List<Map<String, Object>> people(ServerStore store, List<String> uids, ServerStore.LiveSports ls, ServerStore.User viewer) {
        List<Map<String, Object>> people = new ArrayList<>();
        for (String uid : uids) {
            ServerStore.User user = store.users.get(uid);
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("user_id", uid);
            person.put("user_nickname", info(user, "user_nickname"));
            person.put("user_img", info(user, "user_img"));
            if (ls != null) {
                person.put("is_check", flag(ls.checkedIn.contains(uid)));
                person.put("today_heartcount", flag(evaluated(ls, viewer.id, uid)));
            }
            people.add(person);
        }
        return people;
    }

    //通知（EChatMsg 字段）：from 为报名 / 取消的人，或选定参加者的发布者；record_id 为邀约或约战 id
    static Map<String, Object> notice(int type, ServerStore.User from, int status, String recordId) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", type);
        notice.put("user_id", from.id);
        notice.put("user_nickname", from.nickname());
        notice.put("user_img", info(from, "user_img"));
        notice.put("status", status);
        notice.put("record_id", recordId);
        return notice;
    }

    static <T extends ServerStore.Event> void add(ServerStore store, Map<String, T> events, T event, ServerStore.User owner) {
        event.id = store.newId();
        event.owner = owner.id;
        event.CRTDATE = ServerStore.now();
        events.put(event.id, event);
    }

    //from 评价过 to（to 为 null：评价过任何人）
    static boolean evaluated(ServerStore.Event event, String from, String to) {
        for (String[] heart : event.hearts) {
            if (heart[0].equals(from) && (to == null || heart[1].equals(to))) return true;
        }
        return false;
    }

    //某人收到的红心（"1"）或黑心（"0"）数
    static String hearts(ServerStore store, String uid, String kind) {
        List<ServerStore.Event> events = new ArrayList<ServerStore.Event>(store.invitations.values());
        events.addAll(store.liveSports.values());
        int count = 0;
        for (ServerStore.Event event : events) {
            for (String[] heart : event.hearts) {
                if (heart[1].equals(uid) && heart[2].equals(kind)) count++;
            }
        }
        return String.valueOf(count);
    }

    //发布者今天已在同类的另一场里选定过参加者
    static boolean wonToday(Collection<? extends ServerStore.Event> events, ServerStore.Event event) {
        for (ServerStore.Event other : events) {
            if (other != event && other.owner.equals(event.owner) && other.winDate.equals(ServerStore.now().substring(0, 10))) return true;
        }
        return false;
    }

    static boolean taking(ServerStore.LiveSports ls, String uid) {
        return uid.equals(ls.owner) || ls.winners.contains(uid) || ls.watchers.contains(uid);
    }

    //签到时段：开始前 1 小时到 end 之后 after 毫秒
    static boolean inTime(String start, String end, long after) {
        return now() >= time(start) - HOUR && now() < time(end) + after;
    }

    static boolean inAMonth(String start) {
        long time = time(start);
        return time > now() && time - now() <= 30 * 24 * HOUR;
    }

    static boolean complete(Request request, int... fields) {
        for (int field : fields) {
            String value = request.get("list" + field);
            if (value == null || value.trim().isEmpty()) return false;
        }
        return true;
    }

    static String info(ServerStore.User user, String key) {
        String value = user == null ? null : user.info.get(key);
        return value == null ? "" : value;
    }

    static String flag(boolean on) {
        return on ? "1" : "0";
    }

    //用 new Date() 取真实时间（见 ServerStore.User.ban）
    static long now() {
        return new Date().getTime();
    }

    static long time(String text) {
        try {
            return new SimpleDateFormat(ServerStore.DATE_FORMAT).parse(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }
}
