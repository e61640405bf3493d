package com.teltalia.circle.ballgamecircle.rest.model;

/**
 * 按账号/手机号搜索好友
 */
public class SearchResponseBody {
    String code;
    DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        String user_id;

        public String getUser_id() {
            return user_id;
        }
    }
}
