// 应用后端替身的一部分：短信网关的替身，只记下要发的短信
package com.teltalia.circle.ballgamecircle.server;

import java.util.ArrayList;
import java.util.List;

public class SmsGateway {
    public final List<Sms> sent = new ArrayList<>();

    /**
     * Only appends to sent and delivers nothing, unlike a real SMS gateway.
     */
    public void send(String phone, String sendType, String message) {
        sent.add(new Sms(phone, sendType, message));
    }

    public Sms last() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    public static class Sms {
        //send_type：2 为重置密码
        public final String phone, sendType, message;

        Sms(String phone, String sendType, String message) {
            this.phone = phone;
            this.sendType = sendType;
            this.message = message;
        }
    }
}
