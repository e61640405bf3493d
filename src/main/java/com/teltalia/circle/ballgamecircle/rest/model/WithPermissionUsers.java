/*
 * Pairs an auth type string with a list of user records, both exposed read-only through getters.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class WithPermissionUsers {

    String auth_type;
    List<UserDetail> authList;

    public String getAuthType() {
        return auth_type;
    }

    public List<UserDetail> getAuthList() {
        return authList;
    }
}
