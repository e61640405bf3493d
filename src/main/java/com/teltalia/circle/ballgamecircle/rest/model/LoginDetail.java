/*
 * Holds the login result fields; the getters rename them, and getLimitEndTime returns stop_time as
 * the raw string.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class LoginDetail {
    /*
    stop_time: 封号截止时间
    user_id: 用户id
    user_token: 身份验证token
     */
    String user_token, user_id,stop_time;

    public String getUserToken() {
        return user_token;
    }

    public String getUid() {
        return user_id;
    }

    public String getLimitEndTime(){return stop_time;
    }
}
