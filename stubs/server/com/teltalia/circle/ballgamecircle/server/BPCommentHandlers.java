// 应用后端（服务器）替身的一部分：球场点评（球场/商户列表、详情、添加、点评、签到、商户信息、促销、认证、纠错）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class BPCommentHandlers {

    static void register(final BallCircleServer server) {
        //球场/商户列表：list1 页码，list2 筛选串，list5 用户，list6 1 球场 / 2 商户
        server.route("/main_teltalia", "BPCommentShowMain", new Handler() {
            @Override
            public Object handle(Request request) {
                final ServerStore.User user = request.auth(request.get("list5"));
                if (user == null) return code("00");
                final ListFilter filter = ListFilter.parse(request.get("list2"));
                List<ServerStore.Venue> found = new ArrayList<>();
                for (ServerStore.Venue venue : request.store.venues.values()) {
                    Map<String, String> info = venue.info;
                    if (info.get("businessType").equals(request.get("list6")) && (filter.ball == null || filter.ball.equals(info.get("ballType")))
                            && (!filter.verified || !venue.authUserId.isEmpty()) && filter.inArea(info.get("area"))
                            && (filter.name == null || info.get("placeName").contains(filter.name))) found.add(venue);
                }
                Collections.reverse(found);
                Collections.sort(found, new Comparator<ServerStore.Venue>() {
                    @Override
                    public int compare(ServerStore.Venue a, ServerStore.Venue b) {
                        if (filter.byPrice) return Double.compare(number(price(a)), number(price(b)));
                        if (filter.byCredit) return Double.compare(number(star(b)), number(star(a)));
                        if (filter.nearest) return Double.compare(far(user, a), far(user, b));
                        return 0;
                    }
                });
                return ok(venuePage(user, ListFilter.page(found, request.get("list1"))));
            }
        });
        //某用户的球场点评：list1 页码，list3 1 添加的 / 2 点评过的 / 3 签到过的，list5 该用户
        server.route("/main_teltalia", "BPCommentMainMyGet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User viewer = byToken(request);
                String owner = request.get("list5");
                if (viewer == null || !request.store.users.containsKey(owner)) return code("00");
                List<ServerStore.Venue> found = new ArrayList<>();
                for (ServerStore.Venue venue : request.store.venues.values()) {
                    String tab = request.get("list3");
                    if ("1".equals(tab) ? owner.equals(venue.info.get("user_id"))
                            : byUser("2".equals(tab) ? venue.comments : venue.checks, owner)) found.add(venue);
                }
                Collections.reverse(found);
                return ok(venuePage(viewer, ListFilter.page(found, request.get("list1"))));
            }
        });
        //详情：list1 bpCommentId，list2 用户
        server.route("/main_teltalia", "BPCommentGetDetails", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Venue venue = request.store.venues.get(request.get("list1"));
                if (request.auth(request.get("list2")) == null || venue == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<String, Object>(venue.info);
                data.put("liveSportsBackImg", venue.info.get("bpImgs").split(",")[0]);
                data.put("backImgCount", String.valueOf(wall(venue).size()));
                data.put("star", star(venue));
                data.put("placeScore", score(venue, "placeScore"));
                data.put("serviceSocre", score(venue, "serviceScore"));
                data.put("priceSocre", score(venue, "priceScore"));
                data.put("isAuth", venue.authUserId.isEmpty() ? "0" : "1");
                data.put("authUserId", venue.authUserId);
                data.put("isSale", venue.sales.isEmpty() ? "0" : "1");
                data.put("recordCount", String.valueOf(venue.comments.size() + venue.checks.size()));
                data.put("friendCommentCount", String.valueOf(venue.comments.size()));
                data.put("checkInCount", String.valueOf(venue.checks.size()));
                data.put("businessSale_list", venue.sales);
                data.put("bpCommentInfo", records(request.store, venue.comments));
                data.put("bpCheckInfo", records(request.store, venue.checks));
                return ok(data);
            }
        });
        //点评 / 签到列表：list1 bpCommentId，list2 页码，list5 用户；新的在前
        for (final String type : new String[]{"BPCommentGetCommentAll", "BPCommentGetCheckAll"}) {
            server.route("/main_teltalia", type, new Handler() {
                @Override
                public Object handle(Request request) {
                    ServerStore.Venue venue = request.store.venues.get(request.get("list1"));
                    if (request.auth(request.get("list5")) == null || venue == null) return code("00");
                    List<Map<String, String>> all = records(request.store, type.endsWith("CommentAll") ? venue.comments : venue.checks);
                    return ok(ListFilter.page(all, request.get("list2")));
                }
            });
        }
        //添加球场/商户：list1 名称，list2 地址，list3 电话，list4 球类，list5 "经度,纬度"，list6 图片，list7 1/2，list8 地区，list9 用户
        server.route("/main_teltalia", "BPCommentCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list9"));
                if (user == null) return code("00");
                ServerStore.Venue venue = new ServerStore.Venue();
                String[] keys = {"placeName", "address", "telphone", "ballType", "locationXY", "bpImgs", "businessType", "area", "user_id"};
                venue.info.put("bpCommentId", request.store.newId());
                for (int i = 0; i < keys.length; i++) {
                    venue.info.put(keys[i], request.get("list" + (i + 1)));
                }
                venue.info.put("CRTDATE", ServerStore.now());
                request.store.venues.put(venue.info.get("bpCommentId"), venue);
                //今日首次添加 +2 积分
                request.store.didToday(user.id, "12", 2);
                return ok("成功");
            }
        });
        //点评：list1 用户，list2 图片，list3 内容，list4..6 场所/服务/性价比星数，list7 平均星数，list8 bpCommentId，list9 人均价
        server.route("/main_teltalia", "BPCCommentAdd", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Venue venue = request.store.venues.get(request.get("list8"));
                if (user == null || venue == null) return code("00");
                Map<String, String> record = record(request, user, request.get("list8"), request.get("list9"));
                record.put("placeScore", request.get("list4"));
                record.put("serviceScore", request.get("list5"));
                record.put("priceScore", request.get("list6"));
                record.put("sumScore", request.get("list7"));
                venue.comments.add(record);
                //今日首次点评 +1 积分；通知商户：11 点评了球场，12 点评了商户
                request.store.didToday(user.id, "14", 1);
                notifyOwner(server, venue, user, "1".equals(venue.info.get("businessType")) ? 11 : 12);
                return code("0");
            }
        });
        //实地签到：list1 用户，list2 图片，list3 内容，list4 bpCommentId，list5 人均价
        server.route("/main_teltalia", "BPCCheckAdd", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Venue venue = request.store.venues.get(request.get("list4"));
                if (user == null || venue == null) return code("00");
                Map<String, String> record = record(request, user, request.get("list4"), request.get("list5"));
                venue.checks.add(record);
                //今日首次签到 +2 积分；通知商户：21 在球场签到，22 在商户签到
                request.store.didToday(user.id, "13", 2);
                notifyOwner(server, venue, user, "1".equals(venue.info.get("businessType")) ? 21 : 22);
                return code("0");
            }
        });
        //商户认证申请：list1 用户，list2 姓名，list3 身份证，list4 邮箱，list5 电话，list6 身份证照片，list7 营业执照，list8 bpCommentId；等待审核
        //纠错：list1 bpCommentId，list2 用户，list3 纠错内容
        for (final String type : new String[]{"BPCAuthAdd", "BPSolveErrorAdd"}) {
            server.route("/main_teltalia", type, new Handler() {
                @Override
                public Object handle(Request request) {
                    boolean auth = "BPCAuthAdd".equals(type);
                    ServerStore.Venue venue = request.store.venues.get(request.get(auth ? "list8" : "list1"));
                    if (request.auth(request.get(auth ? "list1" : "list2")) == null || venue == null) return code("00");
                    Map<String, String> application = new LinkedHashMap<>();
                    application.put("kind", type);
                    for (int i = 1; i <= (auth ? 8 : 3); i++) {
                        application.put("list" + i, request.get("list" + i));
                    }
                    request.store.applications.add(application);
                    return code("0");
                }
            });
        }
        //商户信息：list1 bpCommentId，list2 附近建筑，list3 交通路线，list4 注意事项，list5 用户
        server.route("/main_teltalia", "BPBusinessInfoAdd", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Venue venue = request.store.venues.get(request.get("list1"));
                if (request.auth(request.get("list5")) == null || venue == null) return code("00");
                Map<String, String> info = new LinkedHashMap<>();
                info.put("bpBusinessId", request.store.newId());
                info.put("bpCommentId", venue.info.get("bpCommentId"));
                info.put("nearPlace", request.get("list2"));
                info.put("traffic", request.get("list3"));
                info.put("otherInfo", request.get("list4"));
                info.put("user_id", request.get("list5"));
                info.put("CRTDATE", ServerStore.now());
                venue.businessInfo.add(info);
                return code("0");
            }
        });
        //商户信息列表：list1 bpCommentId，list2 页码，list3 用户；新的在前
        server.route("/main_teltalia", "BPCBusinessInfoGetById", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Venue venue = request.store.venues.get(request.get("list1"));
                if (request.auth(request.get("list3")) == null || venue == null) return code("00");
                return ok(ListFilter.page(records(request.store, venue.businessInfo), request.get("list2")));
            }
        });
        //照片墙：球场图片与点评、签到的图片
        server.route("/main_teltalia", "BPCImgsGet", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Venue venue = request.store.venues.get(request.get("list1"));
                if (byToken(request) == null || venue == null) return code("00");
                List<Map<String, String>> images = new ArrayList<>();
                for (String img : wall(venue)) {
                    images.add(Collections.singletonMap("img_url", img));
                }
                return ok(images);
            }
        });
        //促销图片：list1 用户（须为认证商户），list2 图片（逗号分隔，已有的不重复添加），list4 bpCommentId
        server.route("/main_teltalia", "BPCSaleAdd", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                ServerStore.Venue venue = request.store.venues.get(request.get("list4"));
                if (user == null || venue == null || !user.id.equals(venue.authUserId)) return code("00");
                for (String img : request.get("list2").split(",")) {
                    boolean known = false;
                    for (Map<String, String> sale : venue.sales) {
                        known |= img.equals(sale.get("bpSaleImgs"));
                    }
                    if (known || img.isEmpty()) continue;
                    Map<String, String> sale = new LinkedHashMap<>();
                    sale.put("bpcSaleId", request.store.newId());
                    sale.put("bpSaleImgs", img);
                    sale.put("bpSaleNote", request.get("list3"));
                    sale.put("bpSaleCRTDATE", ServerStore.now());
                    venue.sales.add(sale);
                }
                return code("0");
            }
        });
        //删除促销：list1 bpcSaleId，只有认证商户可删
        server.route("/main_teltalia", "BPCSaleDel", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = byToken(request);
                for (ServerStore.Venue venue : request.store.venues.values()) {
                    for (Map<String, String> sale : venue.sales) {
                        if (sale.get("bpcSaleId").equals(request.get("list1"))) {
                            if (user == null || !user.id.equals(venue.authUserId)) return code("00");
                            venue.sales.remove(sale);
                            return code("0");
                        }
                    }
                }
                return code("00");
            }
        });
    }

    //持有该 token 的用户（只带 token 的操作）
    static ServerStore.User byToken(Request request) {
        for (ServerStore.User user : request.store.users.values()) {
            if (user.token != null && user.token.equals(request.get("token"))) return user;
        }
        return null;
    }

    //BPCommentBody.data：当前页的球场，location_distance 为到查看者的距离（米）
    private static Object venuePage(ServerStore.User viewer, List<ServerStore.Venue> venues) {
        List<Map<String, String>> items = new ArrayList<>();
        for (ServerStore.Venue venue : venues) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("bpCommentId", venue.info.get("bpCommentId"));
            item.put("placeName", venue.info.get("placeName"));
            item.put("address", venue.info.get("address"));
            item.put("ballType", venue.info.get("ballType"));
            item.put("liveSportsBackImg", venue.info.get("bpImgs").split(",")[0]);
            item.put("averagePrice", price(venue));
            item.put("star", star(venue));
            item.put("isAuth", venue.authUserId.isEmpty() ? "0" : "1");
            item.put("isSale", venue.sales.isEmpty() ? "0" : "1");
            item.put("location_distance", ServerStore.distance(viewer.location, venue.info.get("locationXY")));
            items.add(item);
        }
        return Collections.singletonMap("ballParkInfo", items);
    }

    //点评/签到的一条：bpcId, user_id, bpImgs, bpNote, averagePrice, bpCRTDATE
    private static Map<String, String> record(Request request, ServerStore.User user, String venueId, String price) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("bpcId", request.store.newId());
        record.put("bpCommentId", venueId);
        record.put("user_id", user.id);
        record.put("bpImgs", request.get("list2"));
        record.put("bpNote", request.get("list3"));
        record.put("averagePrice", price);
        record.put("bpCRTDATE", ServerStore.now());
        return record;
    }

    //带上作者头像昵称的记录，新的在前
    static List<Map<String, String>> records(ServerStore store, List<Map<String, String>> list) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> record : list) {
            Map<String, String> item = new LinkedHashMap<>(record);
            ServerStore.User author = store.users.get(record.get("user_id"));
            item.put("user_img", author == null ? "" : str(author.info.get("user_img")));
            item.put("user_nickname", author == null ? "" : author.nickname());
            item.put("isVIP", author != null && author.isVip() ? "1" : "0");
            item.put("cupScoreString", "0");
            result.add(0, item);
        }
        return result;
    }

    private static boolean byUser(List<Map<String, String>> records, String uid) {
        for (Map<String, String> record : records) {
            if (uid.equals(record.get("user_id"))) return true;
        }
        return false;
    }

    //给认证商户的 19 号通知（自己的操作不通知）
    private static void notifyOwner(BallCircleServer server, ServerStore.Venue venue, ServerStore.User user, int status) {
        if (venue.authUserId.isEmpty() || venue.authUserId.equals(user.id)) return;
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("type", 19);
        notice.put("user_id", user.id);
        notice.put("user_nickname", user.nickname());
        notice.put("user_img", str(user.info.get("user_img")));
        notice.put("status", status);
        notice.put("record_id", venue.info.get("bpCommentId"));
        notice.put("send_time", ServerStore.now());
        server.chat().push(venue.authUserId, notice);
    }

    private static List<String> wall(ServerStore.Venue venue) {
        List<String> images = new ArrayList<>();
        for (List<Map<String, String>> list : Arrays.asList(Collections.singletonList(venue.info), venue.comments, venue.checks)) {
            for (Map<String, String> record : list) {
                for (String img : str(record.get("bpImgs")).split(",")) {
                    if (!img.isEmpty()) images.add(img);
                }
            }
        }
        return images;
    }

    //综合星级：各点评平均星数的平均，取到 0.5；没有点评为 ""
    private static String star(ServerStore.Venue venue) {
        return star(venue.comments);
    }

    static String star(List<Map<String, String>> records) {
        String average = average(records, "sumScore");
        return average.isEmpty() ? "" : String.valueOf(Math.round(Double.parseDouble(average) * 2) / 2.0);
    }

    private static String score(ServerStore.Venue venue, String key) {
        return average(venue.comments, key);
    }

    //各条记录某项评分的平均，一位小数；没有记录为 ""
    static String average(List<Map<String, String>> records, String key) {
        double sum = 0;
        for (Map<String, String> record : records) {
            sum += number(record.get(key));
        }
        return records.isEmpty() ? "" : String.format(Locale.US, "%.1f", sum / records.size());
    }

    //人均价：点评与签到填写的人均价的平均
    private static String price(ServerStore.Venue venue) {
        int sum = 0, count = 0;
        for (List<Map<String, String>> list : Arrays.asList(venue.comments, venue.checks)) {
            for (Map<String, String> record : list) {
                sum += (int) number(record.get("averagePrice"));
                count++;
            }
        }
        return count == 0 ? "" : String.valueOf(sum / count);
    }

    private static double far(ServerStore.User viewer, ServerStore.Venue venue) {
        String distance = ServerStore.distance(viewer.location, venue.info.get("locationXY"));
        return distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance);
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String str(String value) {
        return value == null ? "" : value;
    }
}
