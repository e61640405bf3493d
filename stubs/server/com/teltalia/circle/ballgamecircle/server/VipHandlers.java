// 应用后端（服务器）替身的一部分：VIP 充值（支付宝、微信、银联下单与确认，payVIP 开通）与设置页的意见反馈
package com.teltalia.circle.ballgamecircle.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class VipHandlers {
    //与客户端 HelperUtility.getDoNetKey 相同的密钥；微信 appid、商户号，银联商户号
    static final String KEY = "teltalia", WX_APPID = "wxballcircle0001", WX_MCH_ID = "1300000001", UNION_MER_ID = "777290058110048";
    //套餐 type 1..4 对应的月数
    static final int[] MONTHS = {0, 1, 3, 6, 12};
    static final String[] PLANS = {"", "一个月", "三个月", "半年", "一年"};

    static void register(BallCircleServer server) {
        //支付宝下单：subject, body, price（元）, alipay 套餐 type, user_id
        server.route("/mainpay", "alipay", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Order order = order(request, "alipay", request.get("alipay"), fen(request.get("price")));
                if (order == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("pay_info", encrypt("out_trade_no=\"" + order.id + "\"&subject=\"" + request.get("subject")
                        + "\"&body=\"" + request.get("body") + "\"&total_fee=\"" + request.get("price") + "\""));
                data.put("out_trade_no", encrypt(order.id));
                return ok(data);
            }
        });
        //银联商户号（客户端用的是 /mainpay 的 alipayGet）
        server.route("/mainpay", "alipayGet", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("merId", encrypt(UNION_MER_ID));
                return ok(data);
            }
        });
        //微信 appid
        server.route("/weixin", "get", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("appid", encrypt(WX_APPID));
                return ok(data);
            }
        });
        //微信统一下单：body, attach, total_fee（分）, spbill_ip, vip_type, user_id；回的字段都加密
        server.route("/weixin", "topay", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Order order = order(request, "weixin", request.get("vip_type"), fen(request.get("total_fee"), 1));
                if (order == null) return code("00");
                // The prepay id is made up here from newId(), whereas in WeChat Pay it comes from
                // WeChat's unified-order API, which this stub never calls.
                String prepayId = "wx" + request.store.newId(), nonce = ServerStore.md5(order.id).substring(0, 16);
                String timeStamp = String.valueOf(new Date().getTime() / 1000);
                String sign = ServerStore.md5("appid=" + WX_APPID + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + WX_MCH_ID
                        + "&prepayid=" + prepayId + "&timestamp=" + timeStamp + "&key=" + KEY).toUpperCase();
                Map<String, Object> data = new LinkedHashMap<>();
                String[][] fields = {{"out_trade_no", order.id}, {"result_code", "SUCCESS"}, {"mch_id", WX_MCH_ID}, {"return_msg", "OK"},
                        {"prepayid", prepayId}, {"appid", WX_APPID}, {"nonce_str", nonce}, {"timeStamp", timeStamp}, {"sign", sign}};
                for (String[] field : fields) {
                    data.put(field[0], encrypt(field[1]));
                }
                return ok(data);
            }
        });
        //银联下单：merId, txnTime, txnAmt（分）, vip_type, user_id；回交易流水号与订单号
        server.route("/union", "tn", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.Order order = UNION_MER_ID.equals(request.get("merId"))
                        ? order(request, "union", request.get("vip_type"), fen(request.get("txnAmt"), 1)) : null;
                if (order == null) return code("00");
                // The transaction number is made up here from newId(), whereas in UnionPay it is
                // issued by UnionPay's own server, which this stub never contacts.
                order.tn = request.store.newId();
                order.txnTime = request.get("txnTime");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("tn_value", encrypt(order.tn));
                data.put("order_id", encrypt(order.id));
                return ok(data);
            }
        });
        //银联查单：merId, txnTime, orderId；是本服务器开出的银联订单时为 "0"
        server.route("/union", "search", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                ServerStore.Order order = request.store.orders.get(request.get("orderId"));
                boolean found = order != null && order.tn != null && UNION_MER_ID.equals(request.get("merId"))
                        && order.txnTime.equals(request.get("txnTime"));
                return code(found ? "0" : "1");
            }
        });
        //银联结果验证：verify_data 为控件的 result_data（客户端先转义再表单编码，要解码两次），data 中的 tn 须是本服务器开出的
        server.route("/union", "verify", new Handler() {
            @Override
            public Object handle(Request request) {
                if (byToken(request) == null) return code("00");
                try {
                    JsonObject result = new JsonParser().parse(URLDecoder.decode(request.get("verify_data"), "UTF-8")).getAsJsonObject();
                    for (String pair : result.get("data").getAsString().split("&")) {
                        if (!pair.startsWith("tn=")) continue;
                        for (ServerStore.Order order : request.store.orders.values()) {
                            if (pair.substring(3).equals(order.tn)) return code("0");
                        }
                    }
                } catch (Exception e) {
                    return code("1");
                }
                return code("1");
            }
        });
        //开通 VIP：list1 开通给谁，list2 套餐 type，list3 订单号，list4 付款用户；订单须是服务器为该用户该套餐开出且未用过的
        server.route("/main_teltalia", "payVIP", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User buyer = request.auth(request.get("list4"));
                ServerStore.User payee = request.store.users.get(request.get("list1"));
                ServerStore.Order order = request.store.orders.get(request.get("list3"));
                if (buyer == null || payee == null || order == null || order.used || !order.userId.equals(buyer.id)
                        || !order.vipType.equals(request.get("list2"))) {
                    return code("00");
                }
                order.used = true;
                //小秘书（type 30）：buy_type 1 首次购买，2 续费（开通过 VIP），3 好友赠送（gift_id 为显示的文字）
                Map<String, Object> notice = new LinkedHashMap<>();
                notice.put("type", 30);
                notice.put("vip_type", order.vipType);
                notice.put("order_id", order.id);
                notice.put("buy_type", payee != buyer ? "3" : payee.vipOverDate != null ? "2" : "1");
                if (payee != buyer) notice.put("gift_id", "好友" + buyer.nickname() + "赠送了您" + PLANS[Integer.parseInt(order.vipType)] + "VIP");
                notice.put("send_time", ServerStore.now());
                if (!"100".equals(payee.vipOverDate)) {
                    payee.vipOverDate = extend(payee.isVip() ? payee.vipOverDate : ServerStore.now(), MONTHS[Integer.parseInt(order.vipType)]);
                }
                server.chat().push(payee.id, notice);
                return code("0");
            }
        });
        //意见反馈：list1 联系方式，list2 建议内容，list3 用户 id
        server.route("/main_teltalia", "suggest", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list3"));
                String text = request.get("list2");
                if (user == null || text == null || text.trim().isEmpty()) return code("00");
                Map<String, String> suggestion = new LinkedHashMap<>();
                suggestion.put("user_id", user.id);
                suggestion.put("contact", request.get("list1"));
                suggestion.put("text", text);
                suggestion.put("date", ServerStore.now());
                request.store.suggestions.add(suggestion);
                return code("0");
            }
        });
    }

    //记下一张订单；套餐不存在或金额与套餐现价不符时为 null
    static ServerStore.Order order(Request request, String channel, String vipType, int fen) {
        ServerStore.User user = request.auth(request.get("user_id"));
        String[] plan = null;
        for (String[] item : CommonHandlers.VIP_PLANS) {
            if (item[0].equals(vipType)) plan = item;
        }
        if (user == null || plan == null || fen != fen(plan[1])) return null;
        ServerStore.Order order = new ServerStore.Order();
        order.id = request.store.newId();
        order.userId = user.id;
        order.vipType = vipType;
        order.channel = channel;
        order.fen = fen;
        request.store.orders.put(order.id, order);
        return order;
    }

    //元 -> 分；不是数字时为 -1
    static int fen(String yuan) {
        return fen(yuan, 100);
    }

    static int fen(String amount, int scale) {
        try {
            return Math.round(Float.parseFloat(amount) * scale);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static ServerStore.User byToken(Request request) {
        for (ServerStore.User user : request.store.users.values()) {
            if (user.token != null && user.token.equals(request.get("token"))) return user;
        }
        return null;
    }

    //从 date（yyyy-MM-dd HH:mm:ss）起加若干月
    static String extend(String date, int months) {
        SimpleDateFormat format = new SimpleDateFormat(ServerStore.DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException e) {
            calendar.setTime(new Date());
        }
        calendar.add(Calendar.MONTH, months);
        return format.format(calendar.getTime());
    }

    //与客户端 HelperUtility.DecryptDoNet 对应：DES/CBC/PKCS5Padding，密钥兼作向量，Base64
    static String encrypt(String text) {
        try {
            byte[] key = KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
