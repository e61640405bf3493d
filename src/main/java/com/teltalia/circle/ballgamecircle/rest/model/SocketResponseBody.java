/*
 * Outgoing receipt payload that callers fill through the four setters and hand to Gson. There are
 * no getters, so nothing here reads the values back.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import com.google.gson.annotations.Expose;

/**
 * 收到socket消息后回给服务器的回执
 */
public class SocketResponseBody {
    @Expose
    String type;
    @Expose
    String flag;//收到消息的send_time
    @Expose
    String user_id;//通知谁
    @Expose
    String received_type;

    public void setType(String type) {
        this.type = type;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setReceived_type(String received_type) {
        this.received_type = received_type;
    }
}
