/*
 * Holds one friend-space feed item and maps it to an integer row type. Three flags, set by the
 * fluent load* calls and never cleared, turn an instance into a header, footer or self-camera row,
 * and getViewType reads them before it looks at the images. Comments and praises share one list
 * that addComment grows in place and loadSelfPraise scans.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpaceFriendInfoDetail {
    String F_auth;
    String F_title;
    String F_alertWho;/*提醒谁看*/
    String F_type;
    String F_user;
    Date CRTDATE;/*分享时间*/
    String F_img;
    String F_position;
    String F_nickname;
    Integer F_id;/*分享id*/
    List<ImageDetail> F_imgs;
    List<CommentDetail> F_comment;//点赞和评论
    String f_address_location;
    String f_address_text;
    List<LinkTextDetail> info_id;

    public String getF_type() {
        return F_type;
    }

    public String getF_user() {
        return F_user;
    }

    /**
     * Matches the current uid ignoring case, so "AB12" and "ab12" agree; a null F_user gives
     * false.
     */
    public boolean isSelfSendMsg(){
        return SocketChatService.getUid().equalsIgnoreCase(F_user);
    }
    public String getF_address_location() {
        return f_address_location;
    }

    public String getF_address_text() {
        return f_address_text;
    }

    public Integer getF_id() {
        return F_id;
    }

    public String getF_nickname() {
        return F_nickname;
    }

    public String getF_img() {
        return F_img;
    }

    /**
     * Returns the first entry whose isSelfPraise is true, or null for a null list or when nothing
     * matches.
     */
    public CommentDetail loadSelfPraise(){
        if(F_comment!=null){
            for(CommentDetail commentDetail:F_comment){
                if(commentDetail.isSelfPraise()) {
                    return commentDetail;
                }
            }
            return null;
        }else{
            return null;
        }
    }
    /**
     * Creates the list on first use; entries are appended without a duplicate check, so adding one
     * twice stores it twice.
     */
    public void addComment(CommentDetail commentDetail){
        if(F_comment==null){
            F_comment = new ArrayList<>();
        }
        F_comment.add(commentDetail);
    }
    public List<CommentDetail> getF_comment() {
        return F_comment;
    }

    public List<ImageDetail> getF_imgs() {
        return F_imgs;
    }

    /**
     * Only the first entry counts; a null or empty list throws, and the catch turns both cases
     * into a null result.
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

    public String getF_title(){
        return F_title;
    }

    public SpaceFriendInfoDetail() {
    }

    public SpaceFriendInfoDetail(String text_msg) {
        F_title = text_msg;
    }

    public SpaceFriendInfoDetail(Date createTime,String text_msg) {
        CRTDATE = createTime;
        F_title = text_msg;
    }

    public Date getCRTDATE() {
        return CRTDATE;
    }

    /**
     * Order matters: a title item that also has images still gives 0. Past the flags, a non-empty
     * image list gives 1 and a null or empty one gives 2.
     */
    public int getViewType(){
        if(isTitle){
            return 0;
        }else if(isTail){
            return 3;
        }else if(isSelfCam){
            return 4;
        }else if(F_imgs!=null && F_imgs.size()>0){
            return 1;
        }else{
            return 2;
        }
    }

    boolean isTitle = false;
    boolean isTail = false;
    boolean isSelfCam = false;
    public int getTextToggleStatus() {
        return textToggleStatus;
    }

    public void setTextToggleStatus(int textToggleStatus) {
        this.textToggleStatus = textToggleStatus;
    }

    /**
     * Stored and returned unchanged; nothing in this class reads it beyond the initial 0.
     */
    int textToggleStatus = 0;
    UserDetail userInfo;
    public SpaceFriendInfoDetail loadTitle(){
        return loadTitle(null);
    }
    public SpaceFriendInfoDetail loadTitle(UserDetail userInfo){
        isTitle = true;
        this.userInfo = userInfo;
        return this;
    }
    /**
     * Also stamps CRTDATE with the current time, replacing any earlier value.
     */
    public SpaceFriendInfoDetail loadSelfCam(){
        isSelfCam = true;
        CRTDATE = new Date();
        return this;
    }
    public SpaceFriendInfoDetail loadTail(){
        isTail = true;
        return this;
    }
    public UserDetail getUserInfo() {
        return userInfo;
    }
}
