// 应用后端（服务器）替身的一部分：教练平台（教练列表与详情、课程发布与详情、报名、签到、评价、选定学员、学员点评、实名认证）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BPCommentHandlers.average;
import static com.teltalia.circle.ballgamecircle.server.BPCommentHandlers.byToken;
import static com.teltalia.circle.ballgamecircle.server.BPCommentHandlers.number;
import static com.teltalia.circle.ballgamecircle.server.BPCommentHandlers.str;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class CoachHandlers {
    //教练每天最多在三场课程上选定学员
    static final int WIN_COURSES_PER_DAY = 3;

    static void register(final BallCircleServer server) {
        //教练列表：list3 筛选串（球类，1/2 性别，3 已认证，4 按综合评分，5 按信用度，6 离我最近，8 按均价，9 按出师数，100|地区），list4 页码，list5 用户
        server.route("/main_teltalia", "CoachMain", new Handler() {
            @Override
            public Object handle(Request request) {
                final ServerStore.User user = request.auth(request.get("list5"));
                if (user == null) return code("00");
                final ListFilter filter = ListFilter.parse(request.get("list3"));
                final List<String> tokens = Arrays.asList(str(request.get("list3")).split(","));
                final List<Map<String, Object>> found = new ArrayList<>();
                for (ServerStore.Coach coach : request.store.coaches.values()) {
                    Map<String, Object> item = coachItem(request.store, coach, user);
                    if ((filter.ball == null || filter.ball.equals(item.get("ball_type"))) && (filter.sex == null || filter.sex.equals(item.get("user_sex")))
                            && (!filter.verified || "1".equals(item.get("isAuth"))) && filter.inArea((String) item.get("last_set_area"))) found.add(item);
                }
                Collections.reverse(found);
                Collections.sort(found, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        //筛选串的 4 在教练平台是按综合评分
                        if (filter.byPrice) return Double.compare(value(b, "sumScore", 0), value(a, "sumScore", 0));
                        if (filter.byCredit) return Double.compare(value(b, "red_heart", 0) - value(b, "black_heart", 0), value(a, "red_heart", 0) - value(a, "black_heart", 0));
                        if (filter.nearest) return Double.compare(value(a, "location_distance", Double.MAX_VALUE), value(b, "location_distance", Double.MAX_VALUE));
                        if (tokens.contains("8")) return Double.compare(value(a, "averagePrice", Double.MAX_VALUE), value(b, "averagePrice", Double.MAX_VALUE));
                        if (tokens.contains("9")) return Double.compare(value(b, "studentCount", 0), value(a, "studentCount", 0));
                        return 0;
                    }
                });
                return ok(ListFilter.page(found, request.get("list4")));
            }
        });
        //教练详情：list1 教练，list2 用户
        server.route("/main_teltalia", "CoachDetais", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Coach coach = request.store.coaches.get(request.get("list1"));
                if (user == null || coach == null) return code("00");
                Map<String, Object> data = coachItem(request.store, coach, user);
                if ("".equals(data.get("averagePrice"))) data.put("averagePrice", "0");
                List<String> commentImgs = new ArrayList<>(), resultImgs = new ArrayList<>();
                for (Map<String, String> comment : coach.comments) {
                    for (String img : str(comment.get("studentCommentImgs")).split(",")) {
                        if (!img.isEmpty() && commentImgs.size() < 4) commentImgs.add(img);
                    }
                }
                for (Map<String, String> result : coach.results) {
                    resultImgs.add(result.get("imgs"));
                }
                data.put("studentCommentImgs", join(commentImgs));
                data.put("ownResultImgs", join(resultImgs));
                data.put("ownResultImgs_list", coach.results);
                data.put("coachSourceInfo", courses(request.store, coach.info.get("user_id"), null));
                return ok(data);
            }
        });
        //教练的课程：list1 教练，list2 1 按时间 / 2 按价格，list3 页码
        server.route("/main_teltalia", "CoachSourceByUserId", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                List<Map<String, String>> list = courses(request.store, request.get("list1"), null);
                if ("2".equals(request.get("list2"))) {
                    Collections.sort(list, new Comparator<Map<String, String>>() {
                        @Override
                        public int compare(Map<String, String> a, Map<String, String> b) {
                            return Double.compare(number(a.get("csNewPrice")), number(b.get("csNewPrice")));
                        }
                    });
                }
                return ok(ListFilter.page(list, request.get("list3")));
            }
        });
        //某用户的课程：list1 该用户，list2 页码，list4 1 教的 / 2 报名的 / 3 被选中的
        server.route("/main_teltalia", "CoachMainMy", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                String uid = request.get("list1"), tab = request.get("list4");
                List<Map<String, String>> list = "1".equals(tab) ? courses(request.store, uid, null) : courses(request.store, null, uid + "#" + tab);
                return ok(ListFilter.page(list, request.get("list2")));
            }
        });
        //课程详情：list1 课程，list2 用户
        server.route("/main_teltalia", "CoachSourceGetById", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Course course = request.store.courses.get(request.get("list1"));
                if (user == null || course == null) return code("00");
                String coachId = course.info.get("user_id");
                ServerStore.User coachUser = request.store.users.get(coachId);
                List<Map<String, String>> comments = request.store.coaches.containsKey(coachId)
                        ? request.store.coaches.get(coachId).comments : new ArrayList<Map<String, String>>();
                Map<String, Object> data = new LinkedHashMap<String, Object>(course.info);
                data.put("user_img", str(coachUser.info.get("user_img")));
                data.put("user_nickname", coachUser.nickname());
                data.put("user_sex", str(coachUser.info.get("user_sex")));
                data.put("isCheck", course.checked.contains(user.id) ? "1" : "0");
                String hearted = hearted(course, user.id) ? "1" : "0";
                data.put("isHeart", hearted);
                //用户今天已选定学员的课程数；用户是否已评价
                data.put("today_wincount", String.valueOf(request.store.today(user.id, "winner")));
                data.put("today_heartcount", hearted);
                data.put("studnetCount", String.valueOf(students(request.store, coachId).size()));
                data.put("majorScore", average(comments, "majorScore"));
                data.put("communicationScore", average(comments, "communicationScore"));
                data.put("onTimeScore", average(comments, "onTimeScore"));
                List<Map<String, String>> winners = new ArrayList<>(), applicants = new ArrayList<>();
                for (String uid : course.winners) {
                    Map<String, String> item = person(request.store, uid);
                    item.put("today_heartcount", course.hearts.containsKey(coachId + ">" + uid) ? "1" : "0");
                    item.put("is_check", course.checked.contains(uid) ? "1" : "0");
                    winners.add(item);
                }
                for (String uid : course.applicants) {
                    applicants.add(person(request.store, uid));
                }
                data.put("winner_list", winners);
                data.put("apply_list", applicants);
                return ok(data);
            }
        });
        //发布课程：list1 名称，list3 课程图片，list4 描述，list5 原价，list6 现价，list7 开始时间，list8 装备，list9 地址，list10 "经度,纬度"，
        //list11 教练，list12 简介，list13 球类，list14 教练名称，list15 人数上限，list16 新的成就图片，list17 保留的成就 id，list18 结束时间，list19 地区
        server.route("/main_teltalia", "CoachSourceCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list11"));
                if (user == null) return code("00");
                ServerStore.Coach coach = request.store.coaches.get(user.id);
                if (coach == null) {
                    coach = new ServerStore.Coach();
                    coach.info.put("coachId", request.store.newId());
                    coach.info.put("user_id", user.id);
                    coach.info.put("isAuth", "0");
                    coach.info.put("CRTDATE", ServerStore.now());
                    request.store.coaches.put(user.id, coach);
                }
                coach.info.put("coachNote", request.get("list12"));
                coach.info.put("category", request.get("list13"));
                coach.info.put("nickName", request.get("list14"));
                List<String> kept = Arrays.asList(str(request.get("list17")).split(","));
                for (Map<String, String> result : new ArrayList<>(coach.results)) {
                    if (!kept.contains(result.get("ownResultId"))) coach.results.remove(result);
                }
                for (String img : str(request.get("list16")).split(",")) {
                    if (img.isEmpty()) continue;
                    Map<String, String> result = new LinkedHashMap<>();
                    result.put("ownResultId", request.store.newId());
                    result.put("coachId", coach.info.get("coachId"));
                    result.put("user_id", user.id);
                    result.put("imgs", img);
                    result.put("text", "");
                    result.put("CRTDATE", ServerStore.now());
                    coach.results.add(result);
                }
                ServerStore.Course course = new ServerStore.Course();
                String[] keys = {"csName", null, "csImgs", "csText", "csOldPrice", "csNewPrice", "csServiceTime", "csStatus", "csServiceAddress",
                        "csLocaionXY", "user_id", null, "category", null, "student_count", null, null, "end_Time", "area"};
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null) course.info.put(keys[i], request.get("list" + (i + 1)));
                }
                course.info.put("coachSourceId", request.store.newId());
                course.info.put("csImg", course.info.get("csImgs").split(",")[0]);
                course.info.put("CRTDATE", ServerStore.now());
                request.store.courses.put(course.info.get("coachSourceId"), course);
                //今日首次发布 +2 积分
                request.store.didToday(user.id, "9", 2);
                return code("0");
            }
        });
        //教练资料：list1 用户；还不是教练时没有 data
        server.route("/main_teltalia", "getCoachInfo", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                ServerStore.Coach coach = request.store.coaches.get(user.id);
                if (coach == null) return code("0");
                Map<String, Object> data = new LinkedHashMap<String, Object>(coach.info);
                data.put("ownResultImgsList", coach.results);
                return ok(data);
            }
        });
        //删除个人成就：list1 ownResultId，只能删自己的
        server.route("/main_teltalia", "DeleteOwnResultById", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = byToken(request);
                ServerStore.Coach coach = user == null ? null : request.store.coaches.get(user.id);
                for (Map<String, String> result : coach == null ? new ArrayList<Map<String, String>>() : coach.results) {
                    if (result.get("ownResultId").equals(request.get("list1"))) {
                        coach.results.remove(result);
                        return code("0");
                    }
                }
                return code("00");
            }
        });
        //实名认证申请：list1 用户，list2 姓名，list3 身份证号，list4 / list5 身份证正反面；等待审核
        server.route("/main_teltalia", "coachAuth", new Handler() {
            @Override
            public Object handle(Request request) {
                if (request.auth(request.get("list1")) == null) return code("00");
                Map<String, String> application = new LinkedHashMap<>();
                application.put("kind", "coachAuth");
                for (int i = 1; i <= 5; i++) {
                    application.put("list" + i, request.get("list" + i));
                }
                request.store.applications.add(application);
                return code("0");
            }
        });
        //学员点评列表：list1 教练，list2 用户，list3 页码；isStudnet 为该用户是否被这位教练选定过
        server.route("/main_teltalia", "StudentCommentGetById", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Coach coach = request.store.coaches.get(request.get("list1"));
                if (user == null || coach == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("isStudnet", students(request.store, request.get("list1")).contains(user.id) ? "1" : "0");
                data.put("comment_list", ListFilter.page(BPCommentHandlers.records(request.store, coach.comments), request.get("list3")));
                return ok(data);
            }
        });
        //写学员点评：list1 教练，list2 沟通，list3 守时，list4 专业，list5 综合，list6 图片，list7 内容，list8 用户；只有学员可写
        server.route("/main_teltalia", "StudentCommentCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list8"));
                ServerStore.Coach coach = request.store.coaches.get(request.get("list1"));
                if (user == null || coach == null) return code("00");
                if (!students(request.store, request.get("list1")).contains(user.id)) return code("1");
                Map<String, String> comment = new LinkedHashMap<>();
                String[] keys = {"communicationScore", "onTimeScore", "majorScore", "sumScore", "studentCommentImgs", "studentCommentNote"};
                comment.put("studentCommentId", request.store.newId());
                comment.put("commentUserId", user.id);
                comment.put("user_id", user.id);
                for (int i = 0; i < keys.length; i++) {
                    comment.put(keys[i], request.get("list" + (i + 2)));
                }
                comment.put("CRTDATE", ServerStore.now());
                coach.comments.add(comment);
                return code("0");
            }
        });
        //报名 / 取消报名：list1 课程，list2 用户，list3 "1" 报名 / "0" 取消；被选定后不能取消；通知教练（21）
        server.route("/coach", "coachApply", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Course course = request.store.courses.get(request.get("list1"));
                if (user == null || course == null || user.id.equals(course.info.get("user_id")) || course.winners.contains(user.id)) return code("00");
                boolean apply = "1".equals(request.get("list3"));
                course.applicants.remove(user.id);
                if (apply) course.applicants.add(user.id);
                notice(server, course.info.get("user_id"), 21, user, apply ? 1 : 0, course);
                return code("0");
            }
        });
        //实地签到：list1 课程，list2 用户；教练或选定的学员，每人一次；今日首次签到教练 +2、学员 +1 积分
        server.route("/coach", "coachCheck", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Course course = request.store.courses.get(request.get("list1"));
                if (user == null || course == null) return code("00");
                boolean coach = user.id.equals(course.info.get("user_id"));
                if (!coach && !course.winners.contains(user.id) || course.checked.contains(user.id)) return code("1");
                course.checked.add(user.id);
                request.store.didToday(user.id, "10", coach ? 2 : 1);
                return code("0");
            }
        });
        //评价：list1 课程，list2 被评价的人（逗号分隔），list3 对应的 1 红心 / 0 黑心，list4 用户；签到后才能评价，每人只评一次
        server.route("/coach", "coachHeart", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list4"));
                ServerStore.Course course = request.store.courses.get(request.get("list1"));
                if (user == null || course == null) return code("00");
                String[] targets = str(request.get("list2")).split(","), states = str(request.get("list3")).split(",");
                if (!course.checked.contains(user.id) || targets.length != states.length) return code("1");
                for (String target : targets) {
                    boolean member = target.equals(course.info.get("user_id")) || course.winners.contains(target);
                    if (!member || target.equals(user.id) || course.hearts.containsKey(user.id + ">" + target)) return code("1");
                }
                for (int i = 0; i < targets.length; i++) {
                    course.hearts.put(user.id + ">" + targets[i], states[i]);
                }
                //今日首次评价 +1 积分
                request.store.didToday(user.id, "11", 1);
                return code("0");
            }
        });
        //教练选定学员：list1 课程，list2 报名者；不超过人数上限，每天最多三场课程；通知学员（22）
        server.route("/coach", "winner", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = byToken(request);
                ServerStore.Course course = request.store.courses.get(request.get("list1"));
                String student = request.get("list2");
                if (user == null || course == null || !user.id.equals(course.info.get("user_id")) || !course.applicants.contains(student)) return code("00");
                boolean newCourse = request.store.today(user.id, "winner#" + course.info.get("coachSourceId")) == 0;
                if (course.winners.size() >= number(course.info.get("student_count"))
                        || newCourse && request.store.today(user.id, "winner") >= WIN_COURSES_PER_DAY) return code("1");
                if (newCourse) request.store.didToday(user.id, "winner", 0);
                request.store.didToday(user.id, "winner#" + course.info.get("coachSourceId"), 0);
                course.applicants.remove(student);
                course.winners.add(student);
                notice(server, student, 22, user, 1, course);
                return code("0");
            }
        });
    }

    //CoachPlatformBody 的一项（教练列表，也是教练详情的基础）
    private static Map<String, Object> coachItem(ServerStore store, ServerStore.Coach coach, ServerStore.User viewer) {
        String uid = coach.info.get("user_id");
        ServerStore.User user = store.users.get(uid);
        List<Map<String, String>> own = courses(store, uid, null);
        int red = 0, black = 0, price = 0;
        for (ServerStore.Course course : store.courses.values()) {
            for (Map.Entry<String, String> heart : course.hearts.entrySet()) {
                if (!heart.getKey().endsWith(">" + uid)) continue;
                if ("1".equals(heart.getValue())) red++;
                else black++;
            }
        }
        for (Map<String, String> course : own) {
            price += (int) number(course.get("csNewPrice"));
        }
        Map<String, Object> item = new LinkedHashMap<String, Object>(coach.info);
        for (String key : new String[]{"user_img", "user_nickname", "user_sex", "user_age", "user_FirstBall", "user_location"}) {
            item.put(key, str(user.info.get(key)));
        }
        item.put("user_nickname", user.nickname());
        item.put("ball_type", coach.info.get("category"));
        item.put("averagePrice", own.isEmpty() ? "" : String.valueOf(price / own.size()));
        item.put("studentCount", String.valueOf(students(store, uid).size()));
        item.put("red_heart", String.valueOf(red));
        item.put("black_heart", String.valueOf(black));
        item.put("sumScore", average(coach.comments, "sumScore"));
        item.put("star", BPCommentHandlers.star(coach.comments));
        item.put("last_set_area", own.isEmpty() ? "" : own.get(0).get("area"));
        item.put("location_distance", own.isEmpty() ? "" : ServerStore.distance(viewer.location, own.get(0).get("csLocaionXY")));
        return item;
    }

    //课程（CoachPlatformCourseBody 的项），新的在前：coach 教的，或 who 为 "用户#2" 报名的 / "用户#3" 被选定的
    private static List<Map<String, String>> courses(ServerStore store, String coach, String who) {
        List<Map<String, String>> list = new ArrayList<>();
        for (ServerStore.Course course : store.courses.values()) {
            boolean match = coach != null ? coach.equals(course.info.get("user_id"))
                    : (who.endsWith("#2") ? course.applicants : course.winners).contains(who.substring(0, who.length() - 2));
            if (!match) continue;
            Map<String, String> item = new LinkedHashMap<>(course.info);
            item.put("payCount", String.valueOf(course.winners.size()));
            list.add(0, item);
        }
        return list;
    }

    //这位教练选定过的学员
    private static List<String> students(ServerStore store, String coach) {
        List<String> students = new ArrayList<>();
        for (ServerStore.Course course : store.courses.values()) {
            if (!coach.equals(course.info.get("user_id"))) continue;
            for (String uid : course.winners) {
                if (!students.contains(uid)) students.add(uid);
            }
        }
        return students;
    }

    private static boolean hearted(ServerStore.Course course, String uid) {
        for (String key : course.hearts.keySet()) {
            if (key.startsWith(uid + ">")) return true;
        }
        return false;
    }

    private static Map<String, String> person(ServerStore store, String uid) {
        Map<String, String> item = new LinkedHashMap<>();
        ServerStore.User user = store.users.get(uid);
        item.put("user_id", uid);
        item.put("user_img", user == null ? "" : str(user.info.get("user_img")));
        return item;
    }

    //课程通知：21 有人报名（status 1）或取消（0），22 被教练选定
    private static void notice(BallCircleServer server, String to, int type, ServerStore.User from, int status, ServerStore.Course course) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", type);
        notice.put("user_id", from.id);
        notice.put("user_nickname", from.nickname());
        notice.put("user_img", str(from.info.get("user_img")));
        notice.put("status", status);
        notice.put("record_id", course.info.get("coachSourceId"));
        notice.put("send_time", ServerStore.now());
        server.chat().push(to, notice);
    }

    //排序用的数值，没有时为 missing
    private static double value(Map<String, Object> item, String key, double missing) {
        String text = (String) item.get(key);
        return text == null || text.isEmpty() ? missing : number(text);
    }

    private static String join(List<String> parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(text.length() > 0 ? "," : "").append(part);
        }
        return text.toString();
    }
}
