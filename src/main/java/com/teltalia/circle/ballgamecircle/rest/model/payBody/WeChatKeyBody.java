package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 微信appid，已加密
 */
public class WeChatKeyBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String appid;

        public String getAppid() {
            return appid;
        }
    }
}
