package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 支付宝订单，字段均已加密
 */
public class AliPayOrderBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String pay_info;
        private String out_trade_no;

        public String getPay_info() {
            return pay_info;
        }

        public String getOut_trade_no() {
            return out_trade_no;
        }
    }
}
