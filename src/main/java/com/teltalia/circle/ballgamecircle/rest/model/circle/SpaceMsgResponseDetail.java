/*
 * Wraps a single SpaceMsgDetail under data; getData returns null if it was never filled.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

public class SpaceMsgResponseDetail{
    SpaceMsgDetail data;

    public SpaceMsgDetail getData() {
        return data;
    }
}
