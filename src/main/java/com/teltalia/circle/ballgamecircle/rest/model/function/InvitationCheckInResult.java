package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 邀约签到的结果，data为提示信息
 */
public class InvitationCheckInResult {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
