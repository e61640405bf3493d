package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 微信统一下单结果，字段均已加密
 */
public class WeChatOrderBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String out_trade_no;
        private String result_code;
        private String mch_id;
        private String return_msg;
        private String prepayid;
        private String appid;
        private String nonce_str;
        private String timeStamp;
        private String sign;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public String getResult_code() {
            return result_code;
        }

        public String getMch_id() {
            return mch_id;
        }

        public String getReturn_msg() {
            return return_msg;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getAppid() {
            return appid;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
