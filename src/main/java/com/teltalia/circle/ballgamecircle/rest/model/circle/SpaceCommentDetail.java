/*
 * Holds two CommentDetail lists, read as comment_info and praise_info, each returned as stored.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import java.util.List;

public class SpaceCommentDetail {

    List<CommentDetail> comment_info;
    List<CommentDetail> praise_info;

    public List<CommentDetail> getComment_info() {
        return comment_info;
    }

    public List<CommentDetail> getPraise_info() {
        return praise_info;
    }
}
