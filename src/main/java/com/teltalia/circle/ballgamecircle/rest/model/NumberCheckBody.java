package com.teltalia.circle.ballgamecircle.rest.model;

/**
 * 今日发布次数查询
 */
public class NumberCheckBody {
    String code;
    DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        String today_count;//今日已发布次数
        String isVIP;

        public String getToday_count() {
            return today_count;
        }

        public String getIsVIP() {
            return isVIP;
        }
    }
}
