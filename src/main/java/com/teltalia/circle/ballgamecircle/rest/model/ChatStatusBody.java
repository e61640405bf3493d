package com.teltalia.circle.ballgamecircle.rest.model;

/**
 * 单聊前的好友关系检查，status为"3"才可发送
 */
public class ChatStatusBody {
    String code;
    DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        String status;

        public String getStatus() {
            return status;
        }
    }
}
