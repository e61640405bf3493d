/*
 * Pairs a response code string with one AreaItem, the root of the area tree.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class AreaRespBody {
    String code;
    AreaItem data;

    public String getCode() {
        return code;
    }

    public AreaItem getData() {
        return data;
    }
}
