/*
 * Pairs a response code string with one FriendsSettingDetail from data.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class FriendsSettingRespBody {
    String code;
    FriendsSettingDetail data;

    public String getCode() {
        return code;
    }

    public FriendsSettingDetail getData() {
        return data;
    }
}
