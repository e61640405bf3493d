/*
 * Response wrapper pairing a code string with a list of permission tags, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class PermissionTagsRespBody {
    String code;

    List<PermissionTag> data;

    public String getCode() {
        return code;
    }

    public List<PermissionTag> getData() {
        return data;
    }
}
