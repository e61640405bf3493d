/*
 * Holds one comment row: author, avatar, text, ids and a praise count kept as a string. It also
 * carries a view type, set by loadingHolder or by HeaderDetail.loadHeader, and a loading-done
 * flag.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import android.text.TextUtils;

public class ImpressionDetail {
    String user_img;
    String user_backimg;
    String FindComment_id,CRTDATE;
    String FindComment_text;
    /**
     * Public, unlike the other fields, and returned by both getUser_id and getUid.
     */
    public String user_id;
    String FindComment_userid,FindComment_commentid;
    String FindComment_praise;
    // 0 = item, 1 = header (loadHeader), 2 = loading holder (loadingHolder)
    protected int viewType = 0;
    boolean isLoadingDone = false;
    protected String user_weixin;
    protected String user_qqNumber;

    public String getUser_id() {
        return user_id;
    }

    public String getFindComment_id() {
        return FindComment_id;
    }

    public String getCommentPraiseCount() {
        return FindComment_praise;
    }

    /**
     * Follows the same rule as the header's praise count: null or empty becomes "1", "2" becomes
     * "3", and a non-numeric value throws NumberFormatException.
     */
    public void raiseCommentPraiseCount() {
        if (TextUtils.isEmpty(FindComment_praise)) {
            FindComment_praise = "1";
        } else {
            int i = Integer.valueOf(FindComment_praise);
            FindComment_praise = String.valueOf(i + 1);
        }
    }

    public ImpressionDetail() {
    }

    public String getUserQQ() {
        return user_qqNumber;
    }

    public String getUserWechat() {
        return user_weixin;
    }

    public void updateUserQQAndWechat(String qq,String wechat){
        user_qqNumber = qq;
        user_weixin = wechat;
    }

    public String getUid() {
        return user_id;
    }

    public String getCommentText() {
        return FindComment_text;
    }

    public String getUserImg() {
        return user_img;
    }

    public boolean isLoadingDone() {
        return isLoadingDone;
    }

    public void setLoadingDone(boolean loadingDone) {
        isLoadingDone = loadingDone;
    }

    /**
     * Marks this instance as a loading placeholder and returns it; nothing in this class sets
     * viewType back to 0.
     */
    public ImpressionDetail loadingHolder() {
        viewType = 2;
        return this;
    }

    public int getViewType() {
        return viewType;
    }

}
