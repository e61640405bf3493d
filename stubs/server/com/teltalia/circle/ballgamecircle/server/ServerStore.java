// 应用后端（服务器）替身的一部分：全部数据存在内存里，由所有 handler 共用
package com.teltalia.circle.ballgamecircle.server;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServerStore {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    //地区表：国家|省:市,市|...
    static final String AREAS = "中国|北京市:北京市|上海市:上海市|天津市:天津市|重庆市:重庆市|广东省:广州市,深圳市,珠海市,东莞市"
            + "|浙江省:杭州市,宁波市,温州市|江苏省:南京市,苏州市,无锡市|山东省:济南市,青岛市|四川省:成都市|湖北省:武汉市|福建省:福州市,厦门市";

    public final Map<String, User> users = new LinkedHashMap<>();
    //好友关系：owner 眼中的 other（Fr_state 3 好友，1 收到的申请，2 已发出的申请）
    public final List<Relation> relations = new ArrayList<>();
    public final Map<String, Circle> circles = new LinkedHashMap<>();
    public final Map<String, Post> posts = new LinkedHashMap<>();
    public final List<Map<String, Object>> countries = new ArrayList<>();
    //上传的文件：相对路径 -> 内容
    public final Map<String, byte[]> files = new HashMap<>();
    //最新版本：android_name, android_url, name, content
    public final Map<String, String> release = new LinkedHashMap<>();
    public final SmsGateway sms = new SmsGateway();
    //今日次数：用户 id + "#" + 种类（getTodayNumber 的 list1）+ "#" + 日期 -> 次数
    public final Map<String, Integer> todayCounts = new HashMap<>();
    //收藏（CollectionDetail 字段），举报（UserReportCreate 的各字段），VIP 动图（EGifController 字段）
    public final List<Map<String, String>> collections = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> gifs = new ArrayList<>();
    //VIP 与设置：服务器开出的充值订单（订单号 -> 订单），意见反馈（user_id, contact, text, date）
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Map<String, String>> suggestions = new ArrayList<>();
    //球场点评与教练平台：球场/商户（键 bpCommentId），教练（键用户 id），课程（键 coachSourceId），
    //商户认证、球场纠错、教练实名认证的申请（各字段，kind 为 BPCAuthAdd / BPSolveErrorAdd / coachAuth）
    public final Map<String, Venue> venues = new LinkedHashMap<>();
    public final Map<String, Coach> coaches = new LinkedHashMap<>();
    public final Map<String, Course> courses = new LinkedHashMap<>();
    public final List<Map<String, String>> applications = new ArrayList<>();
    //同城邀约与约战（events）：id -> 邀约 / 约战
    public final Map<String, Invitation> invitations = new LinkedHashMap<>();
    public final Map<String, LiveSports> liveSports = new LinkedHashMap<>();
    //球迷圈：权限标签；知识贴关注 {关注者, 作者, 新帖通知 "1", 关注 "1"}；已清空的评论通知（用户 id + "#" + comment_id）
    public final Map<String, Tag> tags = new LinkedHashMap<>();
    public final List<String[]> knowledgeFollows = new ArrayList<>();
    public final Set<String> clearedNotices = new HashSet<>();
    //圈子：群 id + "#" + 成员 id -> 群昵称 / 免打扰（"1" 开）；待处理的入群申请：群 id + "#" + 申请人 id -> 附言
    public final Map<String, String> groupNicknames = new HashMap<>(), groupDisturbing = new HashMap<>(), groupApplies = new HashMap<>();
    //球友：球友页的赞（点赞者#被赞者），印象评价，发过短信邀请的号码（邀请者#手机号）；
    //语音介绍、公开/私密相册存在 user.info 的 Find_sound、Find_imgs、Find_imgs2
    public final Set<String> praises = new HashSet<>();
    public final List<Impression> impressions = new ArrayList<>();
    public final Set<String> invited = new HashSet<>();
    private long nextId = 100;
    //聊天：单聊设置，用户 id + "#" + 对方 id -> isDisturbing（免打扰）, isTop（置顶），"1" 开
    public final Map<String, Map<String, String>> chatSettings = new HashMap<>();
    //小秘书已提醒过的明日活动：用户 id + "#" + msg_type + "#" + 活动 id
    public final Set<String> reminded = new HashSet<>();

    public ServerStore() {
        int cityId = 1;
        String[] parts = AREAS.split("\\|");
        List<Map<String, Object>> provinces = new ArrayList<>();
        countries.add(area(null, parts[0], "province", provinces));
        for (int i = 1; i < parts.length; i++) {
            String[] province = parts[i].split(":");
            List<Map<String, Object>> cities = new ArrayList<>();
            provinces.add(area(null, province[0], "city", cities));
            for (String city : province[1].split(",")) {
                cities.add(area(String.valueOf(cityId++), city, null, null));
            }
        }
    }

    private static Map<String, Object> area(String id, String name, String childKey, List<Map<String, Object>> children) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        if (childKey != null) item.put(childKey, children);
        return item;
    }

    public synchronized String newId() {
        return String.valueOf(1000000000000000000L + nextId++);
    }

    public User addUser(String phone, String md5Password) {
        User user = new User(newId(), String.valueOf(10000 + users.size() + 1), phone);
        user.password = md5Password;
        users.put(user.id, user);
        return user;
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) return user;
        }
        return null;
    }

    public Relation relation(String owner, String other) {
        for (Relation relation : relations) {
            if (relation.owner.equals(owner) && relation.other.equals(other)) return relation;
        }
        return null;
    }

    public Relation setRelation(String owner, String other, int state, String text) {
        Relation relation = relation(owner, other);
        if (relation == null) {
            relation = new Relation(owner, other);
            relations.add(relation);
        }
        relation.state = state;
        relation.text = text;
        return relation;
    }

    public void befriend(String a, String b) {
        setRelation(a, b, 3, null);
        setRelation(b, a, 3, null);
    }

    public Circle addCircle(String name, String leaderId) {
        Circle circle = new Circle();
        circle.g_id = newId();
        circle.g_name = name;
        circle.leader_id = leaderId;
        circle.CRTDATE = now();
        circle.members.add(leaderId);
        circles.put(circle.g_id, circle);
        return circle;
    }

    //球迷圈：发一条图文动态（测试准备数据用）
    public Post addPost(String uid, String text, String date) {
        Post post = new Post();
        post.F_id = newId();
        post.F_user = uid;
        post.F_type = "1";
        post.F_title = text;
        post.CRTDATE = date;
        posts.put(post.F_id, post);
        return post;
    }

    //该用户今天做过几次这类操作
    public int today(String uid, String kind) {
        Integer count = todayCounts.get(uid + "#" + kind + "#" + now().substring(0, 10));
        return count == null ? 0 : count;
    }

    //记下一次操作；今天的第一次加 points 积分
    public void didToday(String uid, String kind, int points) {
        int count = today(uid, kind);
        todayCounts.put(uid + "#" + kind + "#" + now().substring(0, 10), count + 1);
        User user = users.get(uid);
        if (count == 0 && user != null) user.points += points;
    }

    //两个 "经度,纬度" 之间的距离（米，取整）；有一方不知道时为 ""
    public static String distance(String from, String to) {
        if (from == null || to == null || !from.contains(",") || !to.contains(",")) return "";
        String[] fromXY = from.split(","), toXY = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(fromXY[1])), lat2 = Math.toRadians(Double.parseDouble(toXY[1]));
        double dLng = Math.toRadians(Double.parseDouble(toXY[0]) - Double.parseDouble(fromXY[0]));
        double cos = Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return String.valueOf(Math.round(6371000 * Math.acos(Math.min(1, Math.max(-1, cos)))));
    }

    public static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    //小秘书（type 32）：该用户参加的、明天开始的邀约（1）、约战（2）、课程（3），每项只提醒一次
    public synchronized List<Map<String, Object>> tomorrowReminders(String uid) {
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
        List<Map<String, Object>> reminders = new ArrayList<>();
        for (Invitation inv : invitations.values()) {
            if (uid.equals(inv.owner) || uid.equals(inv.winner)) remind(reminders, uid, "1", inv.id, inv.subject, inv.startTime, tomorrow);
        }
        for (LiveSports ls : liveSports.values()) {
            if (uid.equals(ls.owner) || ls.winners.contains(uid)) remind(reminders, uid, "2", ls.id, ls.subject, ls.startTime, tomorrow);
        }
        for (Course course : courses.values()) {
            if (uid.equals(course.info.get("user_id")) || course.winners.contains(uid)) {
                remind(reminders, uid, "3", course.info.get("coachSourceId"), course.info.get("csName"), course.info.get("csServiceTime"), tomorrow);
            }
        }
        return reminders;
    }

    private void remind(List<Map<String, Object>> reminders, String uid, String type, String id, String name, String start, String tomorrow) {
        if (start == null || !start.startsWith(tomorrow) || !reminded.add(uid + "#" + type + "#" + id)) return;
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", 32);
        notice.put("msg_type", type);
        notice.put("msg_id", id);
        notice.put("msg_name", name);
        notice.put("send_time", now());
        reminders.add(notice);
    }

    //小写十六进制 MD5，与客户端 codeWithMD5 一致
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class User {
        public final String id, ballFriendNum;
        public String phone, password, token, location, deviceToken;
        //封号代码：0 正常，11/15 封停 7 天，18/19 永久封停
        public String limitCode = "0", stopTime;
        public int points;
        //VIP 到期时间：null 不是 VIP，"100" 永久
        public String vipOverDate;
        //资料字段，键即接口字段名（user_nickname, user_img, personSet_* ...）
        public final Map<String, String> info = new LinkedHashMap<>();

        User(String id, String ballFriendNum, String phone) {
            this.id = id;
            this.ballFriendNum = ballFriendNum;
            this.phone = phone;
            info.put("personSet_ownInfoIsPublic", "1");
            info.put("personSet_ownZoneCommentPersonCanSee", "1");
            info.put("user_isSeeTenPic", "0");
            info.put("user_isSeePhone", "1");
        }

        //用 new Date() 取真实时间：Robolectric 会改写被插桩代码里的 System.currentTimeMillis
        public void ban(String code) {
            limitCode = code;
            stopTime = "11".equals(code) || "15".equals(code)
                    ? new SimpleDateFormat(DATE_FORMAT).format(new Date(new Date().getTime() + 7L * 24 * 3600 * 1000)) : null;
        }

        //当前有效的封号代码，7 天封停到期后为 0
        public String limit() {
            if (stopTime != null && now().compareTo(stopTime) >= 0) return "0";
            return limitCode;
        }

        public boolean isVip() {
            return "100".equals(vipOverDate) || vipOverDate != null && now().compareTo(vipOverDate) < 0;
        }

        public String nickname() {
            String nickname = info.get("user_nickname");
            return nickname == null ? "" : nickname;
        }

        //UserDetail
        public Map<String, Object> detail() {
            Map<String, Object> detail = new LinkedHashMap<String, Object>(info);
            detail.put("user_id", id);
            detail.put("user_ballFriendNum", ballFriendNum);
            detail.put("md5Phone", md5(phone));
            detail.put("isLimitLogin", "0".equals(limit()) ? "0" : "1");
            detail.put("isVIP", isVip() ? "1" : "0");
            return detail;
        }
    }

    public static class Relation {
        public final String owner, other;
        public int state;
        public String text;
        //owner 对 other 的设置：备注，不让他看我的动态，不看他的动态（"0" 开放），拉黑（"1"）
        public String remark = "", isHeSeeMy = "0", isMySeeHe = "0", isBlacklist = "0";

        Relation(String owner, String other) {
            this.owner = owner;
            this.other = other;
        }
    }

    public static class Circle {
        public String g_id, g_name, g_intro, g_backimg, g_ballType, g_address, leader_id, CRTDATE, g_status = "0";
        public final List<String> members = new ArrayList<>();
    }

    //朋友圈动态：F_id, F_user（发布者），F_type（1 图文，3 外链，5 转发知识帖，2 自写知识帖：page_url 为 /RichText/... 相对路径），
    //F_imgs 图片路径 CSV，auth 权限标签 id CSV，auth_type 0 公开 / 1 仅这些标签可见 / 2 这些标签不可见；
    //info：LinkTextDetail（info_title, img_url, info_text, page_url）；评论（CommentDetail 字段）
    public static class Post {
        public String F_id, F_user, F_type, F_title, F_imgs = "", CRTDATE, f_address_text = "", f_address_location = "", auth = "", auth_type = "0";
        public final Map<String, String> info = new LinkedHashMap<>();
        public final List<Map<String, String>> comments = new ArrayList<>();
    }

    //VIP 充值订单：下单用户、套餐 type（1..4）、渠道、金额（分）；银联另有交易流水号 tn 与 txnTime；used 已用于开通 VIP
    public static class Order {
        public String id, userId, vipType, channel, tn, txnTime;
        public int fen;
        public boolean used;
    }

    //球场/商户：info 为接口字段（bpCommentId, placeName, address, telphone, ballType, locationXY "经度,纬度", bpImgs,
    //businessType 1 球场 / 2 商户, area, user_id 添加者, CRTDATE）；authUserId 认证通过的商户（"" 未认证）；
    //点评与签到（bpcId, user_id, bpImgs, bpNote, 各项评分, averagePrice, bpCRTDATE），商户信息，促销（bpcSaleId, bpSaleImgs）
    public static class Venue {
        public final Map<String, String> info = new LinkedHashMap<>();
        public String authUserId = "";
        public final List<Map<String, String>> comments = new ArrayList<>(), checks = new ArrayList<>(),
                businessInfo = new ArrayList<>(), sales = new ArrayList<>();
    }

    //教练：info（coachId, user_id, coachNote, category, nickName, isAuth, CRTDATE）；个人成就（ownResultId, imgs, text, CRTDATE）；
    //学员点评（studentCommentId, commentUserId, 各项评分, sumScore, studentCommentImgs, studentCommentNote, CRTDATE）
    public static class Coach {
        public final Map<String, String> info = new LinkedHashMap<>();
        public final List<Map<String, String>> results = new ArrayList<>(), comments = new ArrayList<>();
    }

    //课程：info 为接口字段（coachSourceId, user_id 教练, csName, csImgs, csText, csOldPrice, csNewPrice, csServiceTime, end_Time,
    //csStatus, csServiceAddress, csLocaionXY, student_count 人数上限, area, CRTDATE）；报名的人，选中的学员，已签到的人，
    //评价："评价人>被评价人" -> "1" 红心 / "0" 黑心
    public static class Course {
        public final Map<String, String> info = new LinkedHashMap<>();
        public final List<String> applicants = new ArrayList<>(), winners = new ArrayList<>(), checked = new ArrayList<>();
        public final Map<String, String> hearts = new LinkedHashMap<>();
    }

    //同城邀约与约战（events）共有的：发布者、主题、目标、图片 CSV、付费方式、开始时间、地址（地图选的）、地点名、球类、"经度,纬度"、地区；
    //报名者，签到者，评价 {评价人, 被评价人, "1" 红心 / "0" 黑心}，选定参加者的日期（每天只能选定一场）
    public static class Event {
        public String id, owner, subject, goal, imgs = "", payway, startTime, address, place, category, locationXY, area, CRTDATE, winDate = "";
        public final List<String> applicants = new ArrayList<>();
        public final List<String> checkedIn = new ArrayList<>();
        public final List<String[]> hearts = new ArrayList<>();
    }

    //同城邀约：可带朋友 "1"/"0"，语音路径，选中的参加者（报名者之一）
    public static class Invitation extends Event {
        public String allowAppend = "0", sound = "", winner = "";
    }

    //约战：人均价，邀请人数（参战上限），结束时间，参战者（从报名者中选出），围观者
    public static class LiveSports extends Event {
        public String averagePrice, inviteCount, endTime;
        public final List<String> winners = new ArrayList<>();
        public final List<String> watchers = new ArrayList<>();
    }

    //球迷圈权限标签：tag_id, tag_name, 创建者, 日期, 成员 id
    public static class Tag {
        public String tag_id, tag_name, user_id, date;
        public final List<String> members = new ArrayList<>();
    }

    //球友印象：page 被评价的用户，writer 写的人，agreed 点过赞的用户
    public static class Impression {
        public String id, page, writer, text, CRTDATE;
        public final Set<String> agreed = new HashSet<>();
    }
}
