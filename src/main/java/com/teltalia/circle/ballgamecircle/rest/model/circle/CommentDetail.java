/*
 * Models one entry in a comment area: a text comment, a reply, a praise, or a loading or check-all
 * placeholder row. addPraise, selfComment and replyComment fill an existing object with the
 * current user's uid from SocketChatService and nickname from HelperUtility; a failed nickname
 * lookup is logged and leaves the name unchanged. Display getters then choose replier or commenter
 * fields through isTextReply.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import android.content.Context;
import android.text.TextUtils;

import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

public class CommentDetail {

    private String type;
    private String f_id;
    private String CRTDATE;
    private String maxPage;
    private String title;
    private String comment_img;
    private String comment_userid;
    private String comment_username;
    private String comment_praise;
    private String comment_text;
    private String replay_userid;
    private String replay_username;
    private String commentuser_img;
    private String replay_img;

    String comment_id;

    /**
     * Both flags start false, so a row filled from data is a normal comment until getLoadingItem
     * or getCheckAllItem is called.
     */
    boolean isLoading = false;
    boolean isCheckALl = false;

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getComment_userid() {
        return comment_userid;
    }

    public void setComment_userid(String comment_userid) {
        this.comment_userid = comment_userid;
    }

    public String getComment_username() {
        return comment_username;
    }

    public void setComment_username(String comment_username) {
        this.comment_username = comment_username;
    }

    public String getComment_praise() {
        return comment_praise;
    }

    public void setComment_praise(String comment_praise) {
        this.comment_praise = comment_praise;
    }



    public String getComment_text() {
        return comment_text;
    }

    public void setComment_text(String comment_text) {
        this.comment_text = comment_text;
    }

    public String getReplay_userid() {
        return replay_userid;
    }

    public void setReplay_userid(String replay_userid) {
        this.replay_userid = replay_userid;
    }

    public String getReplay_username() {
        return replay_username;
    }

    public void setReplay_username(String replay_username) {
        this.replay_username = replay_username;
    }

    public String getCRTDATE() {
        return CRTDATE;
    }

    public void setCRTDATE(String CRTDATE) {
        this.CRTDATE = CRTDATE;
    }



    public String getCommentuser_img() {
        return commentuser_img;
    }

    public void setCommentuser_img(String commentuser_img) {
        this.commentuser_img = commentuser_img;
    }

    public String getReplay_img() {
        return replay_img;
    }

    public void setReplay_img(String replay_img) {
        this.replay_img = replay_img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment_img() {
        return comment_img;
    }

    public void setComment_img(String comment_img) {
        this.comment_img = comment_img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMaxPage() {
        return maxPage;
    }

    public void setMaxPage(String maxPage) {
        this.maxPage = maxPage;
    }

    public CommentDetail getLoadingItem() {
        isLoading = true;
        return this;
    }

    public CommentDetail getCheckAllItem() {
        isCheckALl = true;
        return this;
    }


    /**
     * Makes this the current user's praise, with comment_praise "1" so isPositivePraise is true.
     * comment_text is untouched, so isCommentPraise holds only while it stays empty.
     */
    public CommentDetail addPraise(Context context) {
        this.comment_userid = SocketChatService.getUid();
        try {
            this.comment_username = HelperUtility.loadSelfInfo(context).getNickname();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        this.comment_praise = "1";
        return this;
    }


    /**
     * Sets the current user as commenter with the given text; a non-empty comment makes
     * isCommentPraise false, and the replay fields keep their old values.
     */
    public CommentDetail selfComment(Context context, String comment) {
        this.comment_userid = SocketChatService.getUid();
        try {
            this.comment_username = HelperUtility.loadSelfInfo(context).getNickname();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        this.comment_text = comment;
        return this;
    }

    /**
     * The current user goes into the replay fields and the person replied to, given by name and
     * id, into the comment fields. With a uid of two or more characters, isTextReply turns true
     * and the commenter getters show the current user.
     */
    public CommentDetail replyComment(Context context, String comment, String name, String id) {
        this.replay_userid = SocketChatService.getUid();
        try {
            this.replay_username = HelperUtility.loadSelfInfo(context).getNickname();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        this.comment_text = comment;

        this.comment_userid = id;
        this.comment_username = name;
        return this;
    }

    public boolean isPositivePraise() {
        return "1".equals(comment_praise);
    }

    /**
     * A praise is told apart from a comment only by a null or empty comment_text.
     */
    public boolean isCommentPraise() {
        return TextUtils.isEmpty(comment_text);
    }

    /**
     * True only for a replay_userid of two or more characters, so null, "" or a single character
     * such as "0" count as no reply.
     */
    public boolean isTextReply() {
        return TextUtils.isEmpty(replay_userid) ? false : replay_userid.length() > 1 ? true : false;
    }


    public String getComment_id() {
        return comment_id;
    }

    /**
     * For a reply this returns the replier, not the person replied to; getCommenterName and
     * getCommenterPortrait use the same rule.
     */
    public String getCommenterId() {
        return isTextReply() ? replay_userid : comment_userid;
    }

    public String getCommenterName() {
        return isTextReply() ? replay_username : comment_username;
    }


    public String getCommenterPortrait() {
        return isTextReply() ? replay_img : commentuser_img;
    }

    public String getCommentImg() {
        return comment_img;
    }

    /**
     * Only resets comment_praise to "0"; user fields stay, so isSelfPraise turns false while the
     * row keeps its owner.
     */
    public void cancelPraise() {
        this.comment_praise = "0";
    }

    /**
     * True only for a praise row with comment_praise "1" whose comment_userid matches the current
     * uid ignoring case; comment_userid must be non-null when both checks pass.
     */
    public boolean isSelfPraise() {
        return isCommentPraise() && isPositivePraise() ? comment_userid.equalsIgnoreCase(SocketChatService.getUid()) : false;
    }

    /**
     * Writes into comment_img, which getCommentImg and getComment_img return, not into
     * commentuser_img used by getCommenterPortrait.
     */
    public void setSelfPortrait(String path) {
        this.comment_img = path;
    }

    public boolean isSpaceMsgText() {
        return "1".equalsIgnoreCase(type);
    }

    /**
     * Row codes are 1 loading, 2 check-all and 0 normal; isLoading is checked first, so it wins
     * when both flags are set.
     */
    public int getViewType() {
        int type = isLoading ? 1 : (isCheckALl ? 2 : 0);
        return type;
    }


}
