// 应用后端（服务器）替身的一部分：球迷圈（动态、点赞评论、评论通知、发布、权限标签、知识贴列表与关注）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class FeedHandlers {
    //系统账号：它的动态不接受点赞评论
    static final String SYSTEM_UID = "1000000000000000089";
    //非好友最多看到的动态条数；一次最多返回的动态条数
    static final int TEN = 10, BATCH = 10;

    static void register(final BallCircleServer server) {
        //动态列表：user 谁的，showType 1 好友圈（user 为自己）/ 2 某人的动态，timeType 1 早于等于 time / 2 晚于等于 time，iId 查看者
        server.route("/main_action", "GetFrinedsByTime", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore store = request.store;
                ServerStore.User viewer = request.auth(request.get("iId"));
                ServerStore.User owner = store.users.get(request.get("user"));
                if (viewer == null || owner == null) return code("00");
                boolean timeline = "1".equals(request.get("showType"));
                List<ServerStore.Post> all = new ArrayList<>();
                for (ServerStore.Post post : newestFirst(store)) {
                    boolean wanted = timeline ? post.F_user.equals(viewer.id) || friends(store, viewer.id, post.F_user)
                            && "0".equals(store.relation(viewer.id, post.F_user).isMySeeHe) : post.F_user.equals(owner.id);
                    if (wanted && visible(store, post, viewer.id)) all.add(post);
                }
                boolean ten = !timeline && !owner.id.equals(viewer.id) && !friends(store, owner.id, viewer.id)
                        && "1".equals(owner.info.get("user_isSeeTenPic"));
                if (ten && all.size() > TEN) all = all.subList(0, TEN);
                String time = request.get("time");
                boolean newer = "2".equals(request.get("timeType"));
                List<Map<String, Object>> items = new ArrayList<>();
                for (ServerStore.Post post : all) {
                    int order = post.CRTDATE.compareTo(time);
                    if ((newer ? order >= 0 : order <= 0) && items.size() < BATCH) items.add(postItem(store, post, false));
                }
                Map<String, Object> userInfo = owner.detail();
                userInfo.put("notFriendSeeTenPic", ten ? "1" : "0");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("userinfo", userInfo);
                data.put("friendInfo", items);
                return ok(data);
            }
        });
        //一条动态与其评论、点赞：list1 F_id，list2 查看者
        server.route("/main_teltalia", "GetFriendInfoAndComment", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("list2"));
                ServerStore.Post post = request.store.posts.get(request.get("list1"));
                if (viewer == null || post == null || !visible(request.store, post, viewer.id)) return code("00");
                return ok(postItem(request.store, post, true));
            }
        });
        //删除自己的动态：F_id，user_id
        server.route("/main_action", "CircleOfFriends_Del", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("user_id"));
                ServerStore.Post post = request.store.posts.get(request.get("F_id"));
                if (user == null || post == null || !post.F_user.equals(user.id)) return code("00");
                request.store.posts.remove(post.F_id);
                return code("0");
            }
        });
        //发布：f_type 1 图文，3 外部链接，5 转发知识帖，4 自写知识帖（存为 F_type 2，页面放在 /RichText/<id>.html）
        server.route("/friends", "addFriends", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore store = request.store;
                ServerStore.User user = request.auth(request.get("user"));
                if (user == null) return code("00");
                String type = request.get("f_type");
                ServerStore.Post post = new ServerStore.Post();
                post.F_id = store.newId();
                post.F_user = user.id;
                post.F_type = type;
                post.CRTDATE = ServerStore.now();
                if ("4".equals(type)) {
                    //每天最多两篇，VIP 五篇
                    if (store.today(user.id, "1") >= (user.isVip() ? 5 : 2)) return code("00");
                    post.F_type = "2";
                    post.F_title = "";
                    String page = "/RichText/" + post.F_id + ".html";
                    store.files.put(page, ("<html><head><title>" + request.get("info_title") + "</title></head><body>"
                            + request.get("info_text") + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    link(post, request.get("info_title"), request.get("img_url"), "", page);
                    store.didToday(user.id, "1", 2);
                    for (String[] follow : store.knowledgeFollows) {
                        if (follow[1].equals(user.id) && "1".equals(follow[2]) && "1".equals(follow[3])) {
                            Map<String, Object> notice = new LinkedHashMap<>();
                            notice.put("type", 20);
                            notice.put("user_id", user.id);
                            notice.put("user_img", str(user.info.get("user_img")));
                            notice.put("user_nickname", user.nickname());
                            notice.put("record_id", page);
                            notice.put("info_title", request.get("info_title"));
                            notice.put("img_url", request.get("img_url"));
                            server.chat().push(follow[0], notice);
                        }
                    }
                } else {
                    if ("1".equals(type)) {
                        post.F_title = request.get("title");
                        post.F_imgs = str(request.get("imgs"));
                    } else {
                        post.F_title = request.get("info_text");
                        link(post, request.get("info_title"), request.get("img_url"), request.get("info_text"), request.get("page_url"));
                    }
                    post.f_address_text = str(request.get("f_address_text"));
                    post.f_address_location = str(request.get("f_address_location"));
                    post.auth = str(request.get("auth"));
                    post.auth_type = request.get("auth_type");
                    if ("3".equals(type)) store.didToday(user.id, "2", 1);
                    if ("5".equals(type)) store.didToday(user.id, "17", 1);
                }
                store.posts.put(post.F_id, post);
                return code("0");
            }
        });
        //点赞（comment_praise 1/0，comment_userid 为自己）或评论（comment_userid 被回复者或自己，replay_userid 回复时为自己）
        server.route("/comment", "addComment", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore store = request.store;
                ServerStore.Post post = store.posts.get(request.get("F_id"));
                String replier = request.get("replay_userid");
                ServerStore.User actor = request.auth(replier != null ? replier : request.get("comment_userid"));
                if (actor == null || post == null || SYSTEM_UID.equals(post.F_user) || !visible(store, post, actor.id)) return code("00");
                String praise = request.get("comment_praise");
                if (praise != null) {
                    for (Map<String, String> comment : new ArrayList<>(post.comments)) {
                        if (comment.get("comment_text").isEmpty() && comment.get("comment_userid").equals(actor.id)) post.comments.remove(comment);
                    }
                    if ("1".equals(praise)) post.comments.add(comment(store, post, actor.id, "", "", "1"));
                } else {
                    post.comments.add(comment(store, post, request.get("comment_userid"), str(replier), request.get("comment_text"), "0"));
                }
                return code("0");
            }
        });
        //一条动态的全部评论与点赞：F_id，iId
        server.route("/comment", "getCommentByF_ID", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = request.auth(request.get("iId"));
                ServerStore.Post post = request.store.posts.get(request.get("F_id"));
                if (viewer == null || post == null || !visible(request.store, post, viewer.id)) return code("00");
                return ok(post.comments);
            }
        });
        //删除自己的评论：list1 comment_id
        server.route("/main_teltalia", "DelCommentById", new Handler() {
            @Override
            public Object handle(Request request) {
                for (ServerStore.Post post : request.store.posts.values()) {
                    for (Map<String, String> comment : post.comments) {
                        if (comment.get("comment_id").equals(request.get("list1"))) {
                            if (request.auth(author(comment)) == null) return code("00");
                            post.comments.remove(comment);
                            return code("0");
                        }
                    }
                }
                return code("00");
            }
        });
        //与我有关的评论点赞（别人对我动态的，回复我的），新的在前：list1 用户，list2 指定的 comment_id CSV（"" 为全部未清空的），list3 页
        server.route("/main_teltalia", "GetAboutComment", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                Map<String, Object> body = code(user == null ? "00" : "0");
                List<Map<String, String>> about = new ArrayList<>();
                String ids = "," + request.get("list2") + ",";
                if (user != null) {
                    for (Map<String, String> comment : about(request.store, user.id)) {
                        if (ids.length() == 2 || ids.contains("," + comment.get("comment_id") + ",")) about.add(comment);
                    }
                }
                body.put("data", user == null ? about : ListFilter.page(about, request.get("list3")));
                return body;
            }
        });
        //清空评论通知：list1 用户
        server.route("/main_teltalia", "cof_clear_listMessage", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                for (Map<String, String> comment : about(request.store, user.id)) {
                    request.store.clearedNotices.add(user.id + "#" + comment.get("comment_id"));
                }
                return code("0");
            }
        });
        //动态的可见范围：list1 F_id，list2 用户（只有发布者能看）
        server.route("/main_teltalia", "GetWhoSee", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.Post post = request.store.posts.get(request.get("list1"));
                if (user == null || post == null || !post.F_user.equals(user.id)) return code("00");
                Set<String> members = new LinkedHashSet<>();
                for (String tid : post.auth.split(",")) {
                    ServerStore.Tag tag = request.store.tags.get(tid);
                    if (tag != null) members.addAll(tag.members);
                }
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("auth_type", post.auth_type);
                data.put("authList", details(request.store, members));
                return ok(data);
            }
        });
        //我的权限标签：list1 用户
        server.route("/main_teltalia", "TagMan_get", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                List<Map<String, Object>> tags = new ArrayList<>();
                for (ServerStore.Tag tag : request.store.tags.values()) {
                    if (!tag.user_id.equals(user.id)) continue;
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("tag_id", tag.tag_id);
                    item.put("tag_name", tag.tag_name);
                    item.put("date", tag.date);
                    item.put("user_id", tag.user_id);
                    item.put("tag_type", "1");
                    item.put("tag_member", details(request.store, tag.members));
                    tags.add(item);
                }
                return ok(tags);
            }
        });
        //新建标签：list1 用户，list2 名称，list3 成员 id CSV
        server.route("/main_teltalia", "TagMan_insert", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                ServerStore.Tag tag = new ServerStore.Tag();
                tag.tag_id = request.store.newId();
                tag.user_id = user.id;
                tag.date = ServerStore.now();
                fillTag(tag, request);
                request.store.tags.put(tag.tag_id, tag);
                return code("0");
            }
        });
        //修改自己的标签：list1 tag_id，list2 名称，list3 成员 id CSV
        server.route("/main_teltalia", "TagMan_update", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Tag tag = request.store.tags.get(request.get("list1"));
                if (tag == null || request.auth(tag.user_id) == null) return code("00");
                fillTag(tag, request);
                return code("0");
            }
        });
        //删除自己的标签：list1 tag_id
        server.route("/main_teltalia", "TagMan_del", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Tag tag = request.store.tags.get(request.get("list1"));
                if (tag == null || request.auth(tag.user_id) == null) return code("00");
                request.store.tags.remove(tag.tag_id);
                return code("0");
            }
        });
        //某人的知识贴：list1 用户，list2 页，list3 1 自己写的 / 2 转发的 / 3 关注的作者写的
        server.route("/main_teltalia", "MyNote", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore store = request.store;
                if (byToken(request) == null) return code("00");
                String uid = request.get("list1"), tab = request.get("list3");
                List<Map<String, String>> notes = new ArrayList<>();
                for (ServerStore.Post post : newestFirst(store)) {
                    boolean wanted = "2".equals(tab) ? "5".equals(post.F_type) && post.F_user.equals(uid)
                            : "2".equals(post.F_type) && ("3".equals(tab) ? following(store, uid, post.F_user) : post.F_user.equals(uid));
                    if (!wanted) continue;
                    Map<String, String> note = new LinkedHashMap<>();
                    note.put("info_id", post.F_id);
                    note.put("info_title", post.info.get("info_title"));
                    note.put("img_url", post.info.get("img_url"));
                    note.put("page_url", post.info.get("page_url"));
                    note.put("user_id", post.F_user);
                    note.put("CRTDATE", post.CRTDATE);
                    notes.add(note);
                }
                return ok(ListFilter.page(notes, request.get("list2")));
            }
        });
        //删除自己写的知识贴：info_id
        server.route("/main_action", "MyNote_Del", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = byToken(request);
                ServerStore.Post post = request.store.posts.get(request.get("info_id"));
                if (user == null || post == null || !post.F_user.equals(user.id) || !"2".equals(post.F_type)) return code("00");
                request.store.posts.remove(post.F_id);
                request.store.files.remove(post.info.get("page_url"));
                return code("0");
            }
        });
        //知识贴作者名片与我的关注设置：list1 作者，list2 用户
        server.route("/main_teltalia", "GetKnowledgeSetPage", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                ServerStore.User author = request.store.users.get(request.get("list1"));
                if (user == null || author == null) return code("00");
                String[] follow = follow(request.store, user.id, author.id);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_img", str(author.info.get("user_img")));
                data.put("nickname", author.nickname());
                data.put("user_ballFriendNum", author.ballFriendNum);
                data.put("isDistrubing", follow == null ? "0" : follow[2]);
                data.put("isConnect", follow == null ? "0" : follow[3]);
                return ok(data);
            }
        });
        //关注知识贴作者：list1 用户，list2 作者，list3 新帖通知 "1"/"0"，list5 关注 "1"/"0"
        server.route("/main_teltalia", "AddKnowledgeSet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.User author = request.store.users.get(request.get("list2"));
                if (user == null || author == null || author.id.equals(user.id)) return code("00");
                String[] follow = follow(request.store, user.id, author.id);
                if (follow == null) request.store.knowledgeFollows.add(follow = new String[]{user.id, author.id, "0", "0"});
                follow[2] = request.get("list3");
                follow[3] = request.get("list5");
                return code("0");
            }
        });
    }

    static String str(String value) {
        return value == null ? "" : value;
    }

    static boolean friends(ServerStore store, String a, String b) {
        ServerStore.Relation relation = store.relation(a, b);
        return relation != null && relation.state == 3;
    }

    //viewer 能否看到：自己的；否则作者没有不让他看，且符合权限（1 仅标签内可见，2 标签内不可见）
    static boolean visible(ServerStore store, ServerStore.Post post, String viewer) {
        if (post.F_user.equals(viewer)) return true;
        ServerStore.Relation relation = store.relation(post.F_user, viewer);
        if (relation != null && !"0".equals(relation.isHeSeeMy)) return false;
        boolean tagged = false;
        for (String tid : post.auth.split(",")) {
            ServerStore.Tag tag = store.tags.get(tid);
            tagged |= tag != null && tag.members.contains(viewer);
        }
        return "1".equals(post.auth_type) ? tagged : !("2".equals(post.auth_type) && tagged);
    }

    //按时间新的在前，同一时间后发的在前
    static List<ServerStore.Post> newestFirst(ServerStore store) {
        List<ServerStore.Post> posts = new ArrayList<>(store.posts.values());
        Collections.reverse(posts);
        Collections.sort(posts, new Comparator<ServerStore.Post>() {
            @Override
            public int compare(ServerStore.Post a, ServerStore.Post b) {
                return b.CRTDATE.compareTo(a.CRTDATE);
            }
        });
        return posts;
    }

    static void link(ServerStore.Post post, String title, String icon, String text, String page) {
        post.info.put("info_title", title);
        post.info.put("img_url", str(icon));
        post.info.put("info_text", str(text));
        post.info.put("page_url", page);
    }

    //ESpaceMsg（F_comment 为一个数组）或 SpaceMsgDetail（F_comment 分为 comment_info / praise_info）
    static Map<String, Object> postItem(ServerStore store, ServerStore.Post post, boolean detail) {
        ServerStore.User author = store.users.get(post.F_user);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("F_id", post.F_id);
        item.put("F_title", post.F_title);
        item.put("F_position", "");
        item.put("F_alertWho", "");
        item.put("F_type", post.F_type);
        item.put("F_user", post.F_user);
        item.put("F_nickname", author == null ? "" : author.nickname());
        item.put("F_img", author == null ? "" : str(author.info.get("user_img")));
        item.put("F_auth", post.auth);
        item.put("auth_type", post.auth_type);
        item.put("f_address_location", post.f_address_location);
        item.put("f_address_text", post.f_address_text);
        item.put("CRTDATE", post.CRTDATE);
        List<Map<String, String>> links = new ArrayList<>();
        if (!post.info.isEmpty()) links.add(post.info);
        item.put("info_id", links);
        List<Map<String, Object>> imgs = new ArrayList<>();
        for (String path : post.F_imgs.isEmpty() ? new String[0] : post.F_imgs.split(",")) {
            Map<String, Object> img = new LinkedHashMap<>();
            int[] size = size(store.files.get(path));
            img.put("img_url", path);
            img.put("img_width", size[0]);
            img.put("img_height", size[1]);
            imgs.add(img);
        }
        item.put("F_imgs", imgs);
        if (detail) {
            List<Map<String, String>> comments = new ArrayList<>(), praises = new ArrayList<>();
            for (Map<String, String> comment : post.comments) {
                (comment.get("comment_text").isEmpty() ? praises : comments).add(comment);
            }
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("comment_info", comments);
            all.put("praise_info", praises);
            item.put("F_comment", all);
        } else {
            item.put("F_comment", post.comments);
        }
        return item;
    }

    //图片宽高，读不出时为 0
    static int[] size(byte[] data) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) return new int[]{image.getWidth(), image.getHeight()};
        } catch (Exception ignored) {
        }
        return new int[]{0, 0};
    }

    //CommentDetail：commentUid 被回复者（不是回复时为作者），replyUid 回复者
    static Map<String, String> comment(ServerStore store, ServerStore.Post post, String commentUid, String replyUid, String text, String praise) {
        ServerStore.User commenter = store.users.get(commentUid), replier = store.users.get(replyUid);
        Map<String, String> comment = new LinkedHashMap<>();
        comment.put("comment_id", store.newId());
        comment.put("f_id", post.F_id);
        comment.put("CRTDATE", ServerStore.now());
        comment.put("comment_userid", commentUid);
        comment.put("comment_username", commenter == null ? "" : commenter.nickname());
        comment.put("commentuser_img", commenter == null ? "" : str(commenter.info.get("user_img")));
        comment.put("comment_img", commenter == null ? "" : str(commenter.info.get("user_img")));
        comment.put("comment_praise", praise);
        comment.put("comment_text", text);
        comment.put("replay_userid", replyUid);
        comment.put("replay_username", replier == null ? "" : replier.nickname());
        comment.put("replay_img", replier == null ? "" : str(replier.info.get("user_img")));
        return comment;
    }

    //评论的作者：回复时是 replay_userid
    static String author(Map<String, String> comment) {
        return str(comment.get("replay_userid")).length() > 1 ? comment.get("replay_userid") : comment.get("comment_userid");
    }

    //与 uid 有关且未清空的评论点赞，带上动态的 type（"1" title 为文字，"2" title 为图片）与 title，新的在前
    static List<Map<String, String>> about(ServerStore store, String uid) {
        List<Map<String, String>> about = new ArrayList<>();
        for (ServerStore.Post post : store.posts.values()) {
            for (Map<String, String> comment : post.comments) {
                String author = author(comment);
                boolean mine = post.F_user.equals(uid) || comment.get("comment_userid").equals(uid) && !comment.get("replay_userid").isEmpty();
                if (!mine || author.equals(uid) || store.clearedNotices.contains(uid + "#" + comment.get("comment_id"))) continue;
                Map<String, String> item = new LinkedHashMap<>(comment);
                boolean image = str(post.F_title).isEmpty() && !post.F_imgs.isEmpty();
                item.put("type", image ? "2" : "1");
                item.put("title", image ? post.F_imgs.split(",")[0] : str(post.F_title).isEmpty() ? post.info.get("info_title") : post.F_title);
                about.add(item);
            }
        }
        Collections.sort(about, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return b.get("comment_id").compareTo(a.get("comment_id"));
            }
        });
        return about;
    }

    static List<Map<String, Object>> details(ServerStore store, Iterable<String> uids) {
        List<Map<String, Object>> details = new ArrayList<>();
        for (String uid : uids) {
            ServerStore.User user = store.users.get(uid);
            if (user != null) details.add(user.detail());
        }
        return details;
    }

    static void fillTag(ServerStore.Tag tag, Request request) {
        tag.tag_name = request.get("list2");
        tag.members.clear();
        for (String uid : str(request.get("list3")).split(",")) {
            if (!uid.isEmpty()) tag.members.add(uid);
        }
    }

    static String[] follow(ServerStore store, String uid, String author) {
        for (String[] follow : store.knowledgeFollows) {
            if (follow[0].equals(uid) && follow[1].equals(author)) return follow;
        }
        return null;
    }

    static boolean following(ServerStore store, String uid, String author) {
        String[] follow = follow(store, uid, author);
        return follow != null && "1".equals(follow[3]);
    }

    //只带 token 的请求：token 所属的用户
    static ServerStore.User byToken(Request request) {
        for (ServerStore.User user : request.store.users.values()) {
            if (user.token != null && user.token.equals(request.get("token"))) return user;
        }
        return null;
    }
}
