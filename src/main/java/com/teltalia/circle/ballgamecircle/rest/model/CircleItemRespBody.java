/*
 * Pairs a response code string with a single ECircle taken from the data field.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.model.dao.ECircle;

public class CircleItemRespBody {
    String code;
    ECircle data;

    public String getCode() {
        return code;
    }

    public ECircle getData() {
        return data;
    }
}
