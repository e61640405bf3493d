// 应用后端（服务器）替身的一部分：账号（登录、注册、短信验证码、重置密码、封号检查、推送 token、位置）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;
import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.ok;

class AccountHandlers {
    //登录失败：1 手机号未注册，2 密码错误；注册失败：3 手机号已注册
    static final String NO_USER = "1", WRONG_PASSWORD = "2", PHONE_TAKEN = "3";

    static void register(BallCircleServer server) {
        //登录：phone, password(MD5)
        server.route("/register", "LoginUser", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.store.userByPhone(request.get("phone"));
                if (user == null) return code(NO_USER);
                if (!user.password.equals(request.get("password"))) return code(WRONG_PASSWORD);
                if (!"0".equals(user.limit())) return code(user.limit());
                user.token = UUID.randomUUID().toString().replace("-", "");
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("user_id", user.id);
                data.put("user_token", user.token);
                data.put("stop_time", user.stopTime);
                return ok(data);
            }
        });
        //注册：phone, password(MD5)
        server.route("/register", "RegisterUser", new Handler() {
            @Override
            public Object handle(Request request) {
                if (request.store.userByPhone(request.get("phone")) != null) return code(PHONE_TAKEN);
                request.store.addUser(request.get("phone"), request.get("password"));
                return code("0");
            }
        });
        //验证码由客户端生成，服务器只负责发短信
        server.route("/sendsms", null, new Handler() {
            @Override
            public Object handle(Request request) {
                request.store.sms.send(request.get("phoneNo"), request.get("send_type"), request.get("SMSMessage"));
                return code("0");
            }
        });
        //重置密码：list1 手机号，list2 新密码(MD5)
        server.route("/my_teltalia", "UpdatePassword", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.store.userByPhone(request.get("list1"));
                if (user == null) return code("00");
                user.password = request.get("list2");
                return code("0");
            }
        });
        //封号检查：list1 用户 id；未知用户（游客）不算封号
        server.route("/main_teltalia", "getIsLimit", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.store.users.get(request.get("list1"));
                if (user == null) return code("0");
                if (request.auth(user.id) == null) return code("00");
                return code(user.limit());
            }
        });
        //上报推送 token：list1 设备 token，list2 用户 id
        server.route("/main_teltalia", "IOSPushCreate", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                if (user == null) return code("00");
                user.deviceToken = request.get("list1");
                return code("0");
            }
        });
        //注销时清除推送 token：list1 用户 id
        server.route("/main_teltalia", "IOSPushClear", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                user.deviceToken = null;
                return code("0");
            }
        });
        //更新经纬度：list1 "经度,纬度"，list2 用户 id
        server.route("/main_teltalia", "MPSettingUpdateXY", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list2"));
                if (user == null) return code("00");
                user.location = request.get("list1");
                return code("0");
            }
        });
    }
}
