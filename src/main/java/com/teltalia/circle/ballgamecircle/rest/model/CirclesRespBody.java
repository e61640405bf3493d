/*
 * Pairs a response code string with a list of ECircle; getData returns the list itself, which may
 * be null.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.model.dao.ECircle;

import java.util.List;

public class CirclesRespBody {
    String code;
    List<ECircle> data;

    public String getCode() {
        return code;
    }

    public List<ECircle> getData() {
        return data;
    }
}
