/*
 * Pairs a response code string with one LoginDetail.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class LoginRespBody {
    String code;
    LoginDetail data;

    public LoginDetail getData() {
        return data;
    }

    public String getCode() {
        return code;
    }
}
