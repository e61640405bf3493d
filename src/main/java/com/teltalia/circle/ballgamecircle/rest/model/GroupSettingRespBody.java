/*
 * Pairs a response code with an ECircle list that is exposed as one item.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.model.dao.ECircle;

import java.util.List;

public class GroupSettingRespBody {
    String code;
    List<ECircle> data;

    public String getCode() {
        return code;
    }

    /**
     * Returns index 0 only; an empty list throws IndexOutOfBoundsException.
     */
    public ECircle getData() {
        return data.get(0);
    }
}
