/*
 * Serializable message payload whose user id, token, type and login date are filled from
 * SocketChatService through chained calls returning this, plus client message id accessors.
 */
package com.teltalia.circle.ballgamecircle.util.tcp;

import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import java.io.Serializable;

public class FlyWeightData implements Serializable {
    int type = 0;

    String status = "1";

    String clientMsgId;

    String send_time;

    String send_id;

    String login_date;

    String token;

    String user_id;

    /**
     * Also refreshes user_id from the socket service, so the payload always carries the current
     * uid.
     */
    public FlyWeightData setType(int type, String login_date) {
        user_id = SocketChatService.getUid();
        this.type = type;
        this.login_date = login_date;
        return this;
    }

    /**
     * Reads uid and token at call time; later changes are not reflected.
     */
    public FlyWeightData initToken() {
        user_id = SocketChatService.getUid();
        token = SocketChatService.getToken();
        return this;
    }

    public int getType() {
        return type;
    }

    public String getSend_time() {
        return send_time;
    }

    public String getSend_id() {
        return send_id;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(final String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getLogin_date() {
        return login_date;
    }

    public void setLogin_date(String login_date) {
        this.login_date = login_date;
    }


}
