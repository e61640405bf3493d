package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 银联交易流水号与订单号，已加密
 */
public class TnOrderBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String tn_value;
        private String order_id;

        public String getTn_value() {
            return tn_value;
        }

        public String getOrder_id() {
            return order_id;
        }
    }
}
