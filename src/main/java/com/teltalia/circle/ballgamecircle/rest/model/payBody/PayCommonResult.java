package com.teltalia.circle.ballgamecircle.rest.model.payBody;

/**
 * 支付结果确认的通用结果
 */
public class PayCommonResult {
    private String code;

    public String getCode() {
        return code;
    }
}
