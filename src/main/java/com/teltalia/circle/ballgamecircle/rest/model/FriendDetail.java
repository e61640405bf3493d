/*
 * Pairs an int friendship state with the UserDetail held in MF_id.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class FriendDetail {
    int Fr_state;
    UserDetail MF_id;

    public int getFr_state() {
        return Fr_state;
    }

    public UserDetail getMF_id() {
        return MF_id;
    }
}
