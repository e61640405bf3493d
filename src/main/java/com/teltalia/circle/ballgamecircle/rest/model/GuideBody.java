/*
 * Carries a resource id, a position and a button flag; because it is Serializable, it can travel
 * in an Android Bundle or Intent extra.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.io.Serializable;

public class GuideBody implements Serializable {
    public int rid;
    public int position;
    public boolean setBtn;

    public GuideBody() {
    }

    public GuideBody(int rid, int position,boolean setBtn) {
        this.rid = rid;
        this.position = position;
        this.setBtn = setBtn;
    }
}
