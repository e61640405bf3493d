/*
 * Holds one space message much like SpaceFriendInfoDetail, but with the id and time kept as text
 * and the comments held in a SpaceCommentDetail whose praise list is searched. Two flags, set by
 * the fluent loadTitle and loadTail calls and never cleared, turn an instance into a header or
 * footer row, and getViewType checks them before the images. auth_type feeds two separate checks,
 * and toString dumps every field, flags included.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import java.util.List;

public class SpaceMsgDetail{
    String F_title;
    String F_position;
    String F_alertWho;
    String F_type;
    String F_user;
    String F_nickname;
    String F_img;
    String F_id;
    String F_auth;
    String auth_type;
    String f_address_location;
    String f_address_text;
    List<LinkTextDetail> info_id;
    List<ImageDetail> F_imgs;
    /**
     * A single object here rather than a list; loadSelfPraise reads only its praise list.
     */
    SpaceCommentDetail F_comment;//点赞和评论
    String CRTDATE;/*分享时间*/

    public String getF_id() {
        return F_id;
    }

    public String getF_nickname() {
        return F_nickname;
    }

    public String getF_img() {
        return F_img;
    }

    public String getF_user() {
        return F_user;
    }

    public String getF_type() {
        return F_type;
    }

    public String getF_address_location() {
        return f_address_location;
    }

    public String getF_address_text() {
        return f_address_text;
    }

    public SpaceCommentDetail getF_comment() {
        return F_comment;
    }

    public List<ImageDetail> getF_imgs() {
        return F_imgs;
    }

    /**
     * Only the first entry counts; a null or empty list throws, and the catch turns both cases
     * into null.
     */
    public LinkTextDetail getInfo_id() {
        LinkTextDetail linkTextDetail = null;
        try{
            linkTextDetail = info_id.get(0);
        }catch (Exception e){
            // no link entry: return null
        }
        return linkTextDetail;
    }

    /**
     * Same case-insensitive uid check as SpaceFriendInfoDetail uses; a null F_user gives false.
     */
    public boolean isSelfSendMsg(){
        return SocketChatService.getUid().equalsIgnoreCase(F_user);
    }

    /**
     * True for "1" or "2", so with auth_type "2" the account counts as bound while isAuthOn is
     * false. Calling equals on the literal keeps a null auth_type from throwing and yields false.
     */
    public boolean isAuthBinded() {
        return "1".equals(auth_type) || "2".equals(auth_type);
    }

    public boolean isAuthOn(){
        return "1".equals(auth_type);
    }

    public String getF_title() {
        return F_title;
    }

    public String getCRTDATE() {
        return CRTDATE;
    }

    /**
     * Has no self-camera branch, so only 0, 3, 1 and 2 occur; a plain item with two images gives
     * 1, with an empty or null list 2.
     */
    public int getViewType(){
        if(isTitle){
            return 0;
        }else if(isTail){
            return 3;
        }else if(F_imgs!=null && F_imgs.size()>0){
            return 1;
        }else{
            return 2;
        }
    }

    /**
     * Returns null when F_comment or its praise list is null, or when no praise entry is the
     * user's own.
     */
    public CommentDetail loadSelfPraise(){
        if(F_comment!=null && F_comment.getPraise_info()!=null){
            for(CommentDetail commentDetail:F_comment.getPraise_info()){
                if(commentDetail.isSelfPraise()) {
                    return commentDetail;
                }
            }
            return null;
        }else{
            return null;
        }
    }

    boolean isTitle = false;
    boolean isTail = false;
    public int getTextToggleStatus() {
        return textToggleStatus;
    }

    public void setTextToggleStatus(int textToggleStatus) {
        this.textToggleStatus = textToggleStatus;
    }

    int textToggleStatus = 0;
    UserDetail userInfo;

    public SpaceMsgDetail loadTitle(){
        return loadTitle(null);
    }
    /**
     * Returns this so the call can be chained after construction; userInfo may be null, as
     * loadTitle() passes.
     */
    public SpaceMsgDetail loadTitle(UserDetail userInfo){
        isTitle = true;
        this.userInfo = userInfo;
        return this;
    }
    public SpaceMsgDetail loadTail(){
        isTail = true;
        return this;
    }
    public UserDetail getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "SpaceMsgDetail{" +
                "F_title='" + F_title + '\'' +
                ", F_position='" + F_position + '\'' +
                ", F_alertWho='" + F_alertWho + '\'' +
                ", F_type='" + F_type + '\'' +
                ", F_user='" + F_user + '\'' +
                ", F_nickname='" + F_nickname + '\'' +
                ", F_img='" + F_img + '\'' +
                ", F_id='" + F_id + '\'' +
                ", F_auth='" + F_auth + '\'' +
                ", auth_type='" + auth_type + '\'' +
                ", f_address_location='" + f_address_location + '\'' +
                ", f_address_text='" + f_address_text + '\'' +
                ", info_id=" + info_id +
                ", F_imgs=" + F_imgs +
                ", F_comment=" + F_comment +
                ", CRTDATE='" + CRTDATE + '\'' +
                ", isTitle=" + isTitle +
                ", isTail=" + isTail +
                ", textToggleStatus=" + textToggleStatus +
                ", userInfo=" + userInfo +
                '}';
    }
}
