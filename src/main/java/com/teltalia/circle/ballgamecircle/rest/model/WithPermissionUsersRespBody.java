/*
 * Response wrapper holding a code string and one WithPermissionUsers record, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class WithPermissionUsersRespBody {
    String code;
    WithPermissionUsers data;

    public String getCode() {
        return code;
    }

    public WithPermissionUsers getData() {
        return data;
    }
}
