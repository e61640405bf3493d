/*
 * Pairs one UserDetail with a list of ESpaceMsg items; both getters return the stored references,
 * which are null if never filled.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import com.teltalia.circle.ballgamecircle.model.dao.ESpaceMsg;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;

import java.util.List;

public class SpaceResponseData {
    UserDetail userinfo;
    List<ESpaceMsg> friendInfo;

    public UserDetail getUserinfo() {
        return userinfo;
    }

    public List<ESpaceMsg> getFriendInfo() {
        return friendInfo;
    }
}
