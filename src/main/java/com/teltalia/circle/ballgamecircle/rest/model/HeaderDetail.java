/*
 * Extends the comment item type with the profile-header fields, so a header can sit in the same
 * List<ImpressionDetail> once loadHeader sets its view type. Most fields are raw strings, and the
 * helpers parse them on demand. Praise counts are converted to int and back, comma-joined fields
 * are split into arrays, and status codes are compared against fixed strings or ints. inflate
 * copies a fresh copy from the server into an existing instance field by field, and the praise
 * helpers then change it locally.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import android.text.TextUtils;

import java.util.List;

public class HeaderDetail extends ImpressionDetail {
    // 我的信息头的属性
    String F_img_list;
    /**
     * Friendship code read by the three ship checks, which test for 3, 6 and 7; any other value
     * makes all of them false.
     */
    int friend_state;
    String md5Phone;
    String Find_sound, Find_ball_type,Find_praise,user_FirstBall,user_nickname,
            Find_trophy,Find_imgs,Find_video,
            user_SecondBalls,user_WantBall,user_ownBackImg,Find_hot,Find_study,Find_imgs2,FindPraise_state;
    String redHeart,blackHeart;
    String isHot;
    String user_location;
    String user_ballFriendNum;
    String isVIP,my_isVIP,cupScoreString;
    String user_sex;

    String personSet_ownInfoIsPublic,personSet_ownZoneCommentPersonCanSee;

    List<ImpressionDetail> FindComment;

    /**
     * Overwrites fields from data one by one, including the inherited user_img, user_id,
     * user_weixin and user_qqNumber. Find_ball_type, Find_trophy, Find_video, Find_hot,
     * Find_study, user_ownBackImg, isLoadingDone and viewType keep their current values.
     * FindComment is assigned by reference, so both objects then share one list.
     */
    public void inflate(HeaderDetail data) {
        Find_praise = data.Find_praise;
        user_FirstBall = data.user_FirstBall;
        Find_imgs = data.Find_imgs;
        user_WantBall = data.user_WantBall;
        user_location = data.user_location;
        user_ballFriendNum = data.user_ballFriendNum;
        user_img = data.user_img;
        Find_imgs2 = data.Find_imgs2;
        F_img_list = data.F_img_list;
        user_SecondBalls = data.user_SecondBalls;
        Find_sound = data.Find_sound;
        FindPraise_state = data.FindPraise_state;
        md5Phone=data.md5Phone;
        FindComment=data.FindComment;
        user_nickname = data.user_nickname;
        friend_state = data.friend_state;
        personSet_ownInfoIsPublic = data.personSet_ownInfoIsPublic;
        personSet_ownZoneCommentPersonCanSee=data.personSet_ownZoneCommentPersonCanSee;
        user_weixin = data.user_weixin;
        user_qqNumber = data.user_qqNumber;
        user_id = data.user_id;
        redHeart = data.redHeart;
        blackHeart = data.blackHeart;
        isVIP = data.isVIP;
        my_isVIP = data.my_isVIP;
        isHot = data.isHot;
        cupScoreString = data.cupScoreString;
        user_sex = data.user_sex;
        user_id = data.user_id;
    }



    public String getMy_isVIP() {
        return my_isVIP;
    }

    /**
     * Compares against the Chinese characters for male and female; null or any other value makes
     * both checks false.
     */
    public boolean isGenderMale(){
        return "男".equals(user_sex);
    }

    public boolean isGenderFemale(){
        return "女".equals(user_sex);
    }

    public String getMd5Phone() {
        return md5Phone;
    }



    public String getPersonSet_ownInfoIsPublic() {
        return personSet_ownInfoIsPublic;
    }

    public String getPersonSet_ownZoneCommentPersonCanSee() {
        return personSet_ownZoneCommentPersonCanSee;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    /**
     * Leaves null, empty and "0" unchanged, so "5" becomes "4" but the count never goes below
     * zero; a non-numeric string throws NumberFormatException.
     */
    public void decreasePraiseCount() {
        if (!TextUtils.isEmpty(Find_praise)) {
            int iPraise = Integer.valueOf(Find_praise);
            if (iPraise > 0) {
                Find_praise = String.valueOf(iPraise - 1);
            }
        }
    }

    /**
     * A null or empty count becomes "1"; otherwise "5" becomes "6".
     */
    public void raisePraiseCount() {
        if (TextUtils.isEmpty(Find_praise)) {
            Find_praise = "1";
        } else {
            int i = Integer.valueOf(Find_praise);
            Find_praise = String.valueOf(i + 1);
        }
    }

    /**
     * The encoding is inverted from the boolean: praised is stored as "0" and not praised as "1",
     * which matches isUserPraised.
     */
    public void setUserPraised(boolean isPraised) {
        this.FindPraise_state = isPraised ? "0" : "1";
    }

    /**
     * True only for "0"; null and "1" both read as not praised.
     */
    public boolean isUserPraised() {
        return FindPraise_state == null ? false : "0".equals(FindPraise_state);
    }

    /**
     * Requires a non-empty value ending in ".mp3", checked case-sensitively, so ".MP3" counts as
     * no record.
     */
    public boolean hasVoiceRecord() {
        return !TextUtils.isEmpty(Find_sound) && Find_sound.endsWith(".mp3");
    }

    public String getSound() {
        return Find_sound;
    }

    public void updateSound(String soundUrl) {
        Find_sound = soundUrl;
    }

    /**
     * Returns null rather than an empty array when the field is empty; "a,b" gives two entries,
     * and String.split drops trailing empty ones.
     */
    public String[] getUserInterest() {
        return TextUtils.isEmpty(user_WantBall) ? null : user_WantBall.split(",");
    }

    public String[] getUserSecondBalls() {
        return TextUtils.isEmpty(user_SecondBalls) ? null : user_SecondBalls.split(",");
    }

    public String getUserFirstBall() {
        return user_FirstBall;
    }

    public String getPraiseCount() {
        return Find_praise;
    }

    /**
     * Returns the inherited user_img field, the same one that inflate copies.
     */
    public String getUserBackImg() {
        return user_img;
    }

    public boolean isFriendshipBuild() {
        return 3 == friend_state;
    }

    public boolean isSendedQuestshipBuild() {
        return 6 == friend_state;
    }

    public boolean isBlackshipBuild() {
        return 7 == friend_state;
    }

    public String[] getCircleRecentImgs() {
        return TextUtils.isEmpty(F_img_list) ? null : F_img_list.split(",");
    }

    /**
     * Besides null and empty, the literal text "null" also yields null, and getSecretGallery
     * follows the same rule, so callers check for null before iterating.
     */
    public String[] getGallery() {
        return TextUtils.isEmpty(Find_imgs) || "null".equals(Find_imgs) ? null : Find_imgs.split(",");
    }

    public void updateGallery(String gallery) {
        this.Find_imgs = gallery;
    }

    public void updateSecretGallery(String secretGallery) {
        this.Find_imgs2 = secretGallery;
    }

    public String[] getSecretGallery() {
        return TextUtils.isEmpty(Find_imgs2) || "null".equals(Find_imgs2) ? null : Find_imgs2.split(",");
    }

    /**
     * Marks this instance as the header row and returns it, so it can be added to the list in one
     * expression.
     */
    public HeaderDetail loadHeader() {
        viewType = 1;
        return this;
    }

    public List<ImpressionDetail> getFindComment() {
        return FindComment;
    }



    public String getRedHeart() {
        return redHeart;
    }

    public String getBlackHeart() {
        return blackHeart;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public String getCupScoreString() {
        return cupScoreString;
    }

    public String getUser_location() {
        return user_location;
    }

    public void setUser_location(String user_location) {
        this.user_location = user_location;
    }

    public String getUser_ballFriendNum() {
        return user_ballFriendNum;
    }

    public void setUser_ballFriendNum(String user_ballFriendNum) {
        this.user_ballFriendNum = user_ballFriendNum;
    }

    /**
     * Prints the praise, media, ball and nickname strings with friend_state, F_img_list, md5Phone,
     * both hearts and FindComment. Location, friend count, VIP flags, cup score, sex, isHot and
     * the privacy settings are left out.
     */
    @Override
    public String toString() {
        return "HeaderDetail{" +
                "Find_sound='" + Find_sound + '\'' +
                ", Find_ball_type='" + Find_ball_type + '\'' +
                ", Find_praise='" + Find_praise + '\'' +
                ", user_FirstBall='" + user_FirstBall + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", Find_trophy='" + Find_trophy + '\'' +
                ", Find_imgs='" + Find_imgs + '\'' +
                ", Find_video='" + Find_video + '\'' +
                ", user_SecondBalls='" + user_SecondBalls + '\'' +
                ", user_WantBall='" + user_WantBall + '\'' +
                ", user_ownBackImg='" + user_ownBackImg + '\'' +
                ", Find_hot='" + Find_hot + '\'' +
                ", Find_study='" + Find_study + '\'' +
                ", Find_imgs2='" + Find_imgs2 + '\'' +
                ", FindPraise_state='" + FindPraise_state + '\'' +
                ", friend_state=" + friend_state +
                ", F_img_list='" + F_img_list + '\'' +
                ", md5Phone='" + md5Phone + '\'' +
                ", blackHeart='" + blackHeart + '\'' +
                ", redHeart='" + redHeart + '\'' +
                ", FindComment=" + FindComment +
                '}';
    }
}
