/*
 * Pairs a user detail record with a list of friend entries, each returned as stored, with no
 * setters.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class SelfRelativeInfo {
    UserDetail user_info;

    List<FriendDetail> friends_list;

    public UserDetail getUserDetailInfo() {
        return user_info;
    }

    public List<FriendDetail> getFriendsList() {
        return friends_list;
    }
}
