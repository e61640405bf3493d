package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 通用结果："0"成功，"00"失败
 */
public class CoachPlatformCommonBody {
    private String code;

    public String getCode() {
        return code;
    }
}
