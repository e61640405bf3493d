package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 邀约评价的结果
 */
public class InvitationEvaluateResult {
    private String code;

    public String getCode() {
        return code;
    }
}
