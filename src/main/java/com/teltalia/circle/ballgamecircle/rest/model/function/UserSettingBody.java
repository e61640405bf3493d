/*
 * Models the personal settings response: a result and a code string, plus a list of DataEntity
 * records, each holding one user's values as separate text fields with a matching getter and
 * setter. Unlike LiveSportsDetailInfo it does not implement Serializable. Some fields are declared
 * at the top of DataEntity and others between its accessors; declaration order has no effect. Each
 * field is reached only through its own pair of methods, and nothing is computed, checked or
 * copied.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * 个人设置
 */
public class UserSettingBody {

    /**
     * Both stay null until set; no accepted values are enforced.
     */
    private String result;
    private String code;

    /**
     * The list is stored and handed back as the same reference; it is null until setData runs, and
     * an empty list stays empty.
     */
    private List<DataEntity> data;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One user record. Every field starts as null and changes only through its own setter, which
     * stores the argument as given, including null or an empty string.
     */
    public static class DataEntity {
        private String date;
        /**
         * user_ballFriendNum and user_age are numbers held as text. Compared as strings, "9" ranks
         * above "10", so a caller that sorts or compares them must parse them first and handle
         * null.
         */
        private String user_ballFriendNum;
        private String user_backimg;
        private String id;
        private String user_token;
        private String user_img;
        private String user_id;
        private String user_sign;
        private String user_weixin;
        private String status;
        /**
         * user_location_xy is kept apart from user_location_x, user_location_y and user_location.
         * Setting one of these four does not update the others, so code that changes a position
         * must set every form it later reads.
         */
        private String user_location_xy;
        private String user_qqNumber;
        private String user_state;
        /**
         * Flag-like settings such as user_isSeePhone, user_isSeeTenPic and
         * personSet_ownInfoIsPublic are held as text, so a check must compare strings, not
         * booleans; null means the setter was never called.
         */
        private String user_isSeePhone;
        private String user_age;
        private String user_SecondBalls;//第二球种
        private String user_WantBall;//意向球种
        private String user_phone;//电话
        private String user_ownBackImg;
        private String personSet_ownInfoIsPublic;
        private String user_sex;//性别 
        private String user_isSeeTenPic;//是否只看十张图
        private String user_circleOfFriendImg;//朋友圈顶部图片
        private String user_mail;
        /**
         * group_id is a wildcard list: its elements come back as Object and the caller must cast
         * them.
         */
        private List<?> group_id;

        public String getUser_accounts() {
            return user_accounts;
        }

        public void setUser_accounts(String user_accounts) {
            this.user_accounts = user_accounts;
        }

        /**
         * Declared after its accessors; Java allows this, and moving it would not change
         * behaviour.
         */
        private String user_accounts;

        public String getPersonSet_ownZoneCommentPersonCanSee() {
            return personSet_ownZoneCommentPersonCanSee;
        }

        public void setPersonSet_ownZoneCommentPersonCanSee(String personSet_ownZoneCommentPersonCanSee) {
            this.personSet_ownZoneCommentPersonCanSee = personSet_ownZoneCommentPersonCanSee;
        }

        private String personSet_ownZoneCommentPersonCanSee;

        public String getUser_location_x() {
            return user_location_x;
        }

        public void setUser_location_x(String user_location_x) {
            this.user_location_x = user_location_x;
        }

        private String user_location_x;

        public String getUser_location_y() {
            return user_location_y;
        }

        public void setUser_location_y(String user_location_y) {
            this.user_location_y = user_location_y;
        }

        private String user_location_y;

        public String getSys() {
            return sys;
        }

        public void setSys(String sys) {
            this.sys = sys;
        }

        private String sys;

        public String getUser_location() {
            return user_location;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
        }

        private String user_location;
        private String user_nickname;
        /**
         * user_FirstBall, user_SecondBalls and user_WantBall are three independent fields; nothing
         * here keeps their values distinct or in any order.
         */
        private String user_FirstBall;

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getUser_ballFriendNum() {
            return user_ballFriendNum;
        }

        public void setUser_ballFriendNum(String user_ballFriendNum) {
            this.user_ballFriendNum = user_ballFriendNum;
        }

        public String getUser_backimg() {
            return user_backimg;
        }

        public void setUser_backimg(String user_backimg) {
            this.user_backimg = user_backimg;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUser_token() {
            return user_token;
        }

        public void setUser_token(String user_token) {
            this.user_token = user_token;
        }

        public String getUser_img() {
            return user_img;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_sign() {
            return user_sign;
        }

        public void setUser_sign(String user_sign) {
            this.user_sign = user_sign;
        }

        public String getUser_weixin() {
            return user_weixin;
        }

        public void setUser_weixin(String user_weixin) {
            this.user_weixin = user_weixin;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getUser_location_xy() {
            return user_location_xy;
        }

        public void setUser_location_xy(String user_location_xy) {
            this.user_location_xy = user_location_xy;
        }

        public String getUser_qqNumber() {
            return user_qqNumber;
        }

        public void setUser_qqNumber(String user_qqNumber) {
            this.user_qqNumber = user_qqNumber;
        }

        public String getUser_state() {
            return user_state;
        }

        public void setUser_state(String user_state) {
            this.user_state = user_state;
        }

        public String getUser_isSeePhone() {
            return user_isSeePhone;
        }

        public void setUser_isSeePhone(String user_isSeePhone) {
            this.user_isSeePhone = user_isSeePhone;
        }

        public String getUser_age() {
            return user_age;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
        }

        public String getUser_SecondBalls() {
            return user_SecondBalls;
        }

        public void setUser_SecondBalls(String user_SecondBalls) {
            this.user_SecondBalls = user_SecondBalls;
        }

        public String getUser_WantBall() {
            return user_WantBall;
        }

        public void setUser_WantBall(String user_WantBall) {
            this.user_WantBall = user_WantBall;
        }

        public String getUser_phone() {
            return user_phone;
        }

        public void setUser_phone(String user_phone) {
            this.user_phone = user_phone;
        }

        public String getUser_ownBackImg() {
            return user_ownBackImg;
        }

        public void setUser_ownBackImg(String user_ownBackImg) {
            this.user_ownBackImg = user_ownBackImg;
        }

        public String getPersonSet_ownInfoIsPublic() {
            return personSet_ownInfoIsPublic;
        }

        public void setPersonSet_ownInfoIsPublic(String personSet_ownInfoIsPublic) {
            this.personSet_ownInfoIsPublic = personSet_ownInfoIsPublic;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public String getUser_isSeeTenPic() {
            return user_isSeeTenPic;
        }

        public void setUser_isSeeTenPic(String user_isSeeTenPic) {
            this.user_isSeeTenPic = user_isSeeTenPic;
        }

        public String getUser_circleOfFriendImg() {
            return user_circleOfFriendImg;
        }

        public void setUser_circleOfFriendImg(String user_circleOfFriendImg) {
            this.user_circleOfFriendImg = user_circleOfFriendImg;
        }

        public String getUser_mail() {
            return user_mail;
        }

        public void setUser_mail(String user_mail) {
            this.user_mail = user_mail;
        }

        /**
         * Returns the stored list itself, not a copy, so edits made through it change this record.
         */
        public List<?> getGroup_id() {
            return group_id;
        }

        public void setGroup_id(List<?> group_id) {
            this.group_id = group_id;
        }
    }
}
