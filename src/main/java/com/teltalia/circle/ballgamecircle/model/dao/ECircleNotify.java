/*
 * Plain data holder for one notification row, with a Long id and three String fields that
 * ECircleNotifyDao stores in the ECIRCLE_NOTIFY table.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 动态的评论/点赞通知（socket 推送，类型12）
 */
public class ECircleNotify {
    private Long id;
    private String F_id;//动态id
    private String comment_id;//评论id
    private String user_img;//评论者头像

    public ECircleNotify() {
    }

    /**
     * Parameters follow column order, which is how ECircleNotifyDao.readEntity passes them; the
     * three String parameters can be swapped without a compile error, so keep the order intact.
     */
    public ECircleNotify(Long id, String F_id, String comment_id, String user_img) {
        this.id = id;
        this.F_id = F_id;
        this.comment_id = comment_id;
        this.user_img = user_img;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getF_id() {
        return F_id;
    }

    public void setF_id(String F_id) {
        this.F_id = F_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }
}
