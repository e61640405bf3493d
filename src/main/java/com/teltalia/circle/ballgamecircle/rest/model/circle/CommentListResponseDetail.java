/*
 * Response wrapper holding a code string and a list of comment entries, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import java.util.List;

public class CommentListResponseDetail {
    String code;
    List<CommentDetail> data;

    public String getCode() {
        return code;
    }

    public List<CommentDetail> getData() {
        return data;
    }


}
