/*
 * Response wrapper holding a code string and one header detail record, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class UserDetailRespBody {

    String code;
    HeaderDetail data;

    public String getCode() {
        return code;
    }

    public HeaderDetail getData() {
        return data;
    }
}
