/*
 * Holds a single int resource id, set once at construction and then only read.
 */
package com.teltalia.circle.ballgamecircle.model;

public class BallItem {

    int resid;

    public BallItem(int _resid){
        resid = _resid;
    }

    public int getResid() {
        return resid;
    }
}
