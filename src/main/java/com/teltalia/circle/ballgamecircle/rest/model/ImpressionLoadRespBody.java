/*
 * Pairs a response code string with a list of ImpressionDetail rows.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class ImpressionLoadRespBody {
    String code;
    List<ImpressionDetail> data;

    public String getCode() {
        return code;
    }

    public List<ImpressionDetail> getData() {
        return data;
    }
}
