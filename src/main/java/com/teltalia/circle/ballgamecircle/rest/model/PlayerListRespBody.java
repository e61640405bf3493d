/*
 * Response wrapper holding a code string and a list of player entries, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class PlayerListRespBody {
    String code;
    List<PlayerDetail> data;

    public String getCode() {
        return code;
    }

    public List<PlayerDetail> getData() {
        return data;
    }
}
