package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 银联商户号，已加密
 */
public class UnionPayMerIdBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String merId;

        public String getMerId() {
            return merId;
        }
    }
}
