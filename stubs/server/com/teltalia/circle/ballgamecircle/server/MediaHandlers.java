// 应用后端（服务器）替身的一部分：网页与分享（把知识帖分享到站外：微信、QQ、微博）
package com.teltalia.circle.ballgamecircle.server;

import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Handler;
import com.teltalia.circle.ballgamecircle.server.BallCircleServer.Request;

import static com.teltalia.circle.ballgamecircle.server.BallCircleServer.code;

class MediaHandlers {
    //站外分享记一次今日次数，今日首次分享 +1 积分（与站内转发知识帖一样）
    static final int SHARE_POINTS = 1;

    static void register(BallCircleServer server) {
        //站外分享：list1 用户，list2 分享出去的网址
        server.route("/main_teltalia", "NoteOutCRT", new Handler() {
            @Override
            public Object handle(Request request) {
                ServerStore.User user = request.auth(request.get("list1"));
                if (user == null) return code("00");
                request.store.didToday(user.id, "NoteOutCRT", SHARE_POINTS);
                return code("0");
            }
        });
    }
}
