package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 确认赴约人员的结果
 */
public class InvitationComfirmPeopleAttend {
    private String code;

    public String getCode() {
        return code;
    }
}
