/*
 * Holds a code string beside a SpaceResponseData payload; neither is checked here.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

public class SpaceResponseDetail{
    String code;
    SpaceResponseData data;

    public String getCode() {
        return code;
    }

    public SpaceResponseData getData() {
        return data;
    }
}
