/*
 * Profile record for one player row, whose viewType is switched to the loading row by
 * loadLoadingItem. Boolean helpers turn raw strings into flags, and only cupScoreString, isHot,
 * isVIP and my_isVIP can be changed after the object is filled.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import android.text.TextUtils;

public class PlayerDetail {

    /**
     * Find_sound   为用户录音数据，以.mp3结尾时有效
     */
    String user_FirstBall;
    String Find_sound;
    String isHot;
    String isVIP;
    String my_isVIP;
    String user_backimg;
    String maxId;


    String user_id;
    String user_img;
    String user_nickname;
    String user_sex;
    String user_location;
    String Find_hot;
    String Find_ball_type;
    String Find_trophy;


    int viewType = 0;//0:player 1:loading load more


    public String getUserFirstBall() {
        return user_FirstBall;
    }

    public String getSound() {
        return Find_sound;
    }

    /**
     * True only when Find_sound is non-null, non-empty and ends in ".mp3" with that exact case, so
     * "a.MP3" gives false.
     */
    public boolean hasVoiceRecord() {
        return TextUtils.isEmpty(Find_sound) ? false : Find_sound.endsWith(".mp3") ? true : false;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getBallType() {
        return Find_ball_type;
    }

    public String getUserImg() {
        return user_img;
    }

    public String getUserNickname() {
        return user_nickname;
    }

    /**
     * Exact match against a fixed literal; null or any other value gives false, so isGenderMale
     * and isGenderFemale can both be false at once.
     */
    public boolean isGenderMale() {
        return "男".equals(user_sex) ? true : false;
    }
    public boolean isGenderFemale() {
        return "女".equals(user_sex) ? true : false;
    }

    public String getMaxId() {
        return maxId;
    }

    /**
     * Marks this object as the loading row and returns it for chaining; no method here sets
     * viewType back to 0.
     */
    public PlayerDetail loadLoadingItem() {
        viewType = 1;
        return this;
    }

    public int getViewType() {
        return viewType;
    }


    /**
     * Filled only through setCupScoreString; no other method in this class reads or derives it.
     */
    String cupScoreString;

    public String getCupScoreString() {
        return cupScoreString;
    }

    public void setCupScoreString(String cupScoreString) {
        this.cupScoreString = cupScoreString;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getMy_isVIP() {
        return my_isVIP;
    }

    public void setMy_isVIP(String my_isVIP) {
        this.my_isVIP = my_isVIP;
    }
}
