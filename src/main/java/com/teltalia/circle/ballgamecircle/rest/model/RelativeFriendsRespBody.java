/*
 * Response wrapper pairing a code string with a list of friend entries, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class RelativeFriendsRespBody {

    String code;
    List<FriendDetail> data;

    public String getCode() {
        return code;
    }

    public List<FriendDetail> getData() {
        return data;
    }
}
