/*
 * Holds one parsed invitation-detail response: a result string and a code string around a list of
 * records. Each record joins a user's profile fields with the invitation's subject, times, place,
 * counts and status flags, plus a nested list of user entries. Values pass through the setters and
 * getters unchanged; nothing is derived, validated or copied. Every class implements Serializable
 * and every scalar is a String, so times, counts and coordinates must be parsed before comparison
 * or arithmetic, and unset fields stay null.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.io.Serializable;
import java.util.List;

/**
 * 约战详情
 */
public class InvitationDetailBody implements Serializable {

    /**
     * result : 1
     * code : 200
     */

    private String result;
    private String code;
    /**
     * A List even though a single record may be expected. Check it for null and emptiness before
     * calling get(0), which throws IndexOutOfBoundsException on an empty list.
     */
    private List<DataEntity> data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }
    /**
     * One invitation record. Its field names mix lower-case, capitalized and underscored forms,
     * such as Category and CityInvitation_id. If binding is by field name, each field is filled
     * only from a key with that exact spelling. CityInvitation_userid and every member declared
     * after isCheck are absent from the sample above.
     */
    public static class DataEntity implements Serializable{
        /**
         * user_id : -1
         * user_nickname : -1
         * user_age : -1
         * user_FirstBall : -1
         * user_img : -1
         * user_sex : -1
         * user_location : -1
         * user_location_x : -1
         * user_location_y : -1
         * user_sign : -1
         * user_location_xy : -1
         * CityInvitation_id : 4
         * CityInvitation_subject : 2134
         * CityInvitation_goal : 213
         * CityInvitation_imgs :
         * CityInvitation_payway : 1
         * CityInvitation_allow_append : 1
         * CityInvitation_start_time : 2016-08-19 18:00:00
         * CityInvitation_end_time : 2016-08-19 18:00:00
         * CityInvitation_place : 千千岁
         * CityInvitation_address : 1234
         * CityInvitation_sound :
         * CityInvitationIntegrityCount : 3
         * CityInvitationNoIntegrityCount : 1
         * CityInvitationWinner :
         * CRTDATE : 2016-08-17 14:38:39
         * Category : 1
         * ApplyStatus : 1
         * isCheck : 1
         */

        private String user_id;
        private String user_nickname;
        private String user_age;
        private String user_FirstBall;
        private String user_img;
        private String user_sex;
        private String user_location;
        private String user_location_x;
        /**
         * user_location_x, user_location_y and user_location_xy are three independent Strings.
         * Setting one never updates the others, so code that changes a position has to keep all
         * three consistent itself.
         */
        private String user_location_y;
        private String user_sign;
        private String user_location_xy;
        /**
         * An identifier kept as text. Compare ids with equals, because == on two Strings tests
         * identity and can be false for equal values.
         */
        private String CityInvitation_id;
        private String CityInvitation_userid;
        private String CityInvitation_subject;
        private String CityInvitation_goal;
        private String CityInvitation_imgs;
        private String CityInvitation_payway;
        private String CityInvitation_allow_append;
        /**
         * The start and end times are plain Strings. String.compareTo orders them correctly only
         * when both use the same fixed-width layout, so parse them into a date-time type before
         * comparing.
         */
        private String CityInvitation_start_time;
        private String CityInvitation_end_time;
        private String CityInvitation_place;
        private String CityInvitation_address;
        private String CityInvitation_sound;
        /**
         * Both counts are text. Integer.parseInt throws NumberFormatException for null or
         * non-digit input, so check each value before adding or comparing the two.
         */
        private String CityInvitationIntegrityCount;
        private String CityInvitationNoIntegrityCount;
        private String CityInvitationWinner;
        private String CRTDATE;
        private String Category;
        private String ApplyStatus;
        private String isCheck;

        /**
         * In Java, member order does not matter, so this getter can come before the field it
         * reads.
         */
        public String getIsCommentHeart() {
            return isCommentHeart;
        }

        public void setIsCommentHeart(String isCommentHeart) {
            this.isCommentHeart = isCommentHeart;
        }

        private String isCommentHeart;
        /**
         * Holds a list of CityInvitationCountEntity user entries, not a number. It is null when
         * the key is absent, and its getter returns it by reference.
         */
        private List<CityInvitationCountEntity> CityInvitation_count;
        /**
         * Separate from user_location_xy; this class never derives either value from the other.
         */
        private String CityInvitationLocationXY;
        /**
         * Both today_ counts are Strings that change only through their setters or through
         * binding, and they need parsing before any arithmetic.
         */
        private String today_wincount;
        private String today_heartcount;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
        }

        public void setUser_location_x(String user_location_x) {
            this.user_location_x = user_location_x;
        }

        public void setUser_location_y(String user_location_y) {
            this.user_location_y = user_location_y;
        }

        public void setUser_sign(String user_sign) {
            this.user_sign = user_sign;
        }

        public void setUser_location_xy(String user_location_xy) {
            this.user_location_xy = user_location_xy;
        }

        public void setCityInvitation_id(String CityInvitation_id) {
            this.CityInvitation_id = CityInvitation_id;
        }

        public void setCityInvitation_userid(String CityInvitation_userid) {
            this.CityInvitation_userid = CityInvitation_userid;
        }

        public void setCityInvitation_subject(String CityInvitation_subject) {
            this.CityInvitation_subject = CityInvitation_subject;
        }

        public void setCityInvitation_goal(String CityInvitation_goal) {
            this.CityInvitation_goal = CityInvitation_goal;
        }

        public void setCityInvitation_imgs(String CityInvitation_imgs) {
            this.CityInvitation_imgs = CityInvitation_imgs;
        }

        public void setCityInvitation_payway(String CityInvitation_payway) {
            this.CityInvitation_payway = CityInvitation_payway;
        }

        public void setCityInvitation_allow_append(String CityInvitation_allow_append) {
            this.CityInvitation_allow_append = CityInvitation_allow_append;
        }

        public void setCityInvitation_start_time(String CityInvitation_start_time) {
            this.CityInvitation_start_time = CityInvitation_start_time;
        }

        public void setCityInvitation_end_time(String CityInvitation_end_time) {
            this.CityInvitation_end_time = CityInvitation_end_time;
        }

        public void setCityInvitation_place(String CityInvitation_place) {
            this.CityInvitation_place = CityInvitation_place;
        }

        public void setCityInvitation_address(String CityInvitation_address) {
            this.CityInvitation_address = CityInvitation_address;
        }

        public void setCityInvitation_sound(String CityInvitation_sound) {
            this.CityInvitation_sound = CityInvitation_sound;
        }

        public void setCityInvitationIntegrityCount(String CityInvitationIntegrityCount) {
            this.CityInvitationIntegrityCount = CityInvitationIntegrityCount;
        }

        public void setCityInvitationNoIntegrityCount(String CityInvitationNoIntegrityCount) {
            this.CityInvitationNoIntegrityCount = CityInvitationNoIntegrityCount;
        }

        public void setCityInvitationWinner(String CityInvitationWinner) {
            this.CityInvitationWinner = CityInvitationWinner;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public void setApplyStatus(String ApplyStatus) {
            this.ApplyStatus = ApplyStatus;
        }

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }

        public void setCityInvitation_count(List<CityInvitationCountEntity> CityInvitation_count) {
            this.CityInvitation_count = CityInvitation_count;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_age() {
            return user_age;
        }

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public String getUser_location() {
            return user_location;
        }

        public String getUser_location_x() {
            return user_location_x;
        }

        public String getUser_location_y() {
            return user_location_y;
        }

        public String getUser_sign() {
            return user_sign;
        }

        public String getUser_location_xy() {
            return user_location_xy;
        }

        public String getCityInvitation_id() {
            return CityInvitation_id;
        }

        public String getCityInvitation_userid() {
            return CityInvitation_userid;
        }

        public String getCityInvitation_subject() {
            return CityInvitation_subject;
        }

        public String getCityInvitation_goal() {
            return CityInvitation_goal;
        }

        public String getCityInvitation_imgs() {
            return CityInvitation_imgs;
        }

        public String getCityInvitation_payway() {
            return CityInvitation_payway;
        }

        public String getCityInvitation_allow_append() {
            return CityInvitation_allow_append;
        }

        public String getCityInvitation_start_time() {
            return CityInvitation_start_time;
        }

        public String getCityInvitation_end_time() {
            return CityInvitation_end_time;
        }

        public String getCityInvitation_place() {
            return CityInvitation_place;
        }

        public String getCityInvitation_address() {
            return CityInvitation_address;
        }

        public String getCityInvitation_sound() {
            return CityInvitation_sound;
        }

        public String getCityInvitationIntegrityCount() {
            return CityInvitationIntegrityCount;
        }

        public String getCityInvitationNoIntegrityCount() {
            return CityInvitationNoIntegrityCount;
        }

        public String getCityInvitationWinner() {
            return CityInvitationWinner;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getCategory() {
            return Category;
        }

        public String getApplyStatus() {
            return ApplyStatus;
        }

        public String getIsCheck() {
            return isCheck;
        }

        /**
         * Returns the stored list itself, so edits made through it change this record.
         */
        public List<CityInvitationCountEntity> getCityInvitation_count() {
            return CityInvitation_count;
        }

        public String getCityInvitationLocationXY() {
            return CityInvitationLocationXY;
        }

        public void setCityInvitationLocationXY(String cityInvitationLocationXY) {
            // No this. is needed here. The parameter starts with a lower-case letter and the field
            // with a capital, and because Java names are case-sensitive the parameter does not
            // shadow the field. If the parameter were renamed to match the field exactly, this
            // line would assign the parameter to itself and leave the field unchanged.
            CityInvitationLocationXY = cityInvitationLocationXY;
        }

        public String getToday_wincount() {
            return today_wincount;
        }

        public void setToday_wincount(String today_wincount) {
            this.today_wincount = today_wincount;
        }

        public String getToday_heartcount() {
            return today_heartcount;
        }

        public void setToday_heartcount(String today_heartcount) {
            this.today_heartcount = today_heartcount;
        }

        /**
         * A user entry inside CityInvitation_count, holding only an image, a nickname and an id,
         * all Strings. It is Serializable so the enclosing record can be serialized together with
         * its list.
         */
        public static class CityInvitationCountEntity implements Serializable{
            /**
             * user_img : -1
             */

            private String user_img;
            private String user_nickname;
            private String user_id;

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public void setUser_nickname(String user_nickname) {
                this.user_nickname = user_nickname;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getUser_nickname() {
                return user_nickname;
            }

            public String getUser_id() {
                return user_id;
            }
        }
    }
}
