package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 创建邀约的结果，data为"成功"时表示已创建
 */
public class InvitationCreateResult {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
