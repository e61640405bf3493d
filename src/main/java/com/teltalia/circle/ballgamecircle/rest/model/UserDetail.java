/*
 * User profile record with many string fields, most reachable only through getters and some
 * through no accessor at all. Only six values can change after the object is filled: text,
 * md5Phone, chat_text, isLimitLogin, the circle background image path and the flag beside it. That
 * flag starts false and changes only through setIsCircleBgImgLocal.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.model.dao.ECircle;

import java.util.List;

/**
 *
 * 用户信息
 *
 */
public class UserDetail {

    /**
     * Fields with no getter or setter here, such as user_age, user_mail, user_phone, isCoach,
     * isVIP and group_id, are read by no method in this class.
     */
    String user_id;
    String user_nickname;
    String user_img;
    String user_backimg;
    String user_sex;
    String user_FirstBall;
    String user_SecondBalls;
    String user_WantBall;
    String user_ballFriendNum;
    String user_sign;
    String user_age;
    String user_location;
    String user_mail;
    String user_phone;
    String text;
    String md5Phone;
    String user_ownBackImg;//背景图
    String isCoach;
    String isVIP;
    String isLimitLogin;
    String notFriendSeeTenPic;

    String user_qqNumber;
    String user_weixin;
    List<ECircle> group_id;


    /**
     * Starts false and changes only via setIsCircleBgImgLocal; nothing here ties it to
     * user_circleOfFriendImg, so the two are set separately.
     */
    boolean isCircleBgImgLocal = false;

    String chat_text;


    public String getUser_id() {
        return user_id;
    }

    public String getUserNickname() {
        return user_nickname;
    }


    public String getUserImg() {
        return user_img;
    }

    public boolean isCircleBgImgLocal() {
        return isCircleBgImgLocal;
    }

    public void setIsCircleBgImgLocal(boolean isLocal) {
        this.isCircleBgImgLocal = isLocal;
    }

    public String getUser_circleOfFriendImg() {
        return user_circleOfFriendImg;
    }

    public void setUser_circleOfFriendImg(String img) {
        user_circleOfFriendImg = img;
    }

    /**
     * Changed only through setUser_circleOfFriendImg; its position after the accessors has no
     * effect.
     */
    String user_circleOfFriendImg;


    public void setText(String text) {
        this.text = text;
    }

    /**
     * Stores md5Phone1 unchanged; no hashing is done in this class.
     */
    public void setMd5Phone(String md5Phone1) {
        this.md5Phone = md5Phone1;
    }


    public String getUser_FirstBall() {
        return user_FirstBall;
    }

    public String getUser_SecondBalls() {
        return user_SecondBalls;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public String getUser_WantBall() {
        return user_WantBall;
    }


    public String getUser_ballFriendNum() {
        return user_ballFriendNum;
    }

    public String getUser_sign() {
        return user_sign;
    }

    public String getUser_location() {
        return user_location;
    }

    public String getUser_qqNumber() {
        return user_qqNumber;
    }

    public String getUser_weixin() {
        return user_weixin;
    }

    public String getText() {
        return text;
    }

    public String getMd5Phone() {
        return md5Phone;
    }

    public String getNotFriendSeeTenPic() {
        return notFriendSeeTenPic;
    }

    public String getChat_text() {
        return chat_text;
    }

    public void setChat_text(String chat_text) {
        this.chat_text = chat_text;
    }

    public String getIsLimitLogin() {
        return isLimitLogin;
    }

    public void setIsLimitLogin(String isLimitLogin) {
        this.isLimitLogin = isLimitLogin;
    }
}
