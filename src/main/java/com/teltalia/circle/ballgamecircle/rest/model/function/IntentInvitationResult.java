package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 报名邀约的结果
 */
public class IntentInvitationResult {
    private String code;

    public String getCode() {
        return code;
    }
}
