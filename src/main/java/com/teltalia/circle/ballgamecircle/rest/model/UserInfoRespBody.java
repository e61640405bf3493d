/*
 * Response wrapper holding a code string and one SelfRelativeInfo record, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class UserInfoRespBody {
    String code;
    SelfRelativeInfo data;

    public String getCode() {
        return code;
    }

    public SelfRelativeInfo getData() {
        return data;
    }
}
