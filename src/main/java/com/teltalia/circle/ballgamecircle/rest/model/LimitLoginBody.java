package com.teltalia.circle.ballgamecircle.rest.model;

/**
 * 封号检查：非"0"即退出登录
 */
public class LimitLoginBody {
    String code;

    public String getCode() {
        return code;
    }
}
