/*
 * Holds a response as a tree of plain mutable holders: the outer object keeps result and code
 * strings plus a list of DataEntity records, and each DataEntity may carry its own list of
 * CityInvitationCountEntity records. No method computes, checks or converts anything; every getter
 * returns its field and every setter overwrites it. Whatever fills these objects decides their
 * content, and whatever reads them must cope with nulls and with text that still has to be parsed.
 * All three classes implement Serializable, and because the nested ones are static they can be
 * created and serialized without an enclosing instance.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level holder with a no-argument constructor and no invariants between its fields, so result,
 * code and data can be set in any order or left null independently.
 */
public class InvitationPersonDetailResponseBody implements Serializable {

    /**
     * Kept as a String rather than a boolean or enum, so any comparison a caller makes is a string
     * comparison and a null here is indistinguishable from an unset value.
     */
    private String result;
    /**
     * Also plain text; numeric-looking codes are not parsed, so a caller comparing against a
     * number must convert it and handle a non-numeric or null value itself.
     */
    private String code;
    /**
     * Null until setData runs; an empty list and a null list are different states that readers
     * must check separately before iterating.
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

    /**
     * Returns the stored list reference itself, so adding or removing elements through the result
     * changes this object's contents directly.
     */
    public List<DataEntity> getData() {
        return data;
    }

    /**
     * Stores the caller's list reference without copying, so later changes the caller makes to
     * that list show up here; passing null clears the field.
     */
    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One record inside data. Almost every field is a String, including the ones that look like
     * times, counts, ages and coordinates, so no type checks or conversions happen when values are
     * stored, and any arithmetic or date handling needs parsing first.
     */
    public static class DataEntity implements Serializable {

    /**
     * Declaration order here does not match the order of the accessors below; nothing in this
     * class depends on either order.
     */
    private String maxPage;
    private String user_sex;
    private String location_distance;
    private String Category;
    /**
     * A single string separate from the user_location fields; no code in this class relates the
     * two or keeps either consistent with the other.
     */
    private String CityInvitationLocationXY;
    /**
     * minCRTDATE and CRTDATE are independent strings; nothing here compares them or enforces any
     * ordering between them.
     */
    private String minCRTDATE;
    private String maxId;
    private String CityInvitation_goal;
    private String CityInvitation_end_time;
    private String CityInvitationIntegrityCount;
    private String CityInvitation_allow_append;
    private String CRTDATE;
    private String user_img;
    private String user_id;
    private String CityInvitationWinner;
    private String CityInvitation_sound;
    private String CityInvitation_imgs;
    private String CityInvitation_id;
    private String CityInvitation_address;
    private String CityInvitation_subject;
    /**
     * user_location_xy, user_location_x and user_location_y are three unrelated fields, so setting
     * the combined one does not update the separate ones or the reverse; a caller that changes one
     * must change the others itself.
     */
    private String user_location_xy;
    private String user_sign;
    private String CityInvitation_place;
    private String CityInvitation_userid;
    private String user_nickname;
    private String user_location;
    private String user_FirstBall;
    private String CityInvitationNoIntegrityCount;
    private String CityInvitation_payway;
    private String user_age;
    private String CityInvitation_start_time;
    /**
     * Not the same field as cityInvitationCount below despite the similar name: this one is a
     * String reached through getCityInvitation_count, the other is a list reached through
     * getCityInvitationCount.
     */
    private String CityInvitation_count;
    /**
     * Nested list of CityInvitationCountEntity records; like data in the outer class it starts
     * null and is held by reference.
     */
    private List<CityInvitationCountEntity> cityInvitationCount;
    private String user_location_x;
    private String user_location_y;

        public String getCityInvitation_place() {
            return CityInvitation_place;
        }

        /**
         * The parameter shares the field's name, so the this. qualifier is what makes the
         * assignment reach the field; without it the parameter would just be assigned to itself
         * and the field would stay null.
         */
        public void setCityInvitation_place(String CityInvitation_place) {
            this.CityInvitation_place = CityInvitation_place;
        }

        public String getUser_location_x() {
            return user_location_x;
        }

        public void setUser_location_x(String user_location_x) {
            this.user_location_x = user_location_x;
        }

        public String getUser_location_y() {
            return user_location_y;
        }

        public void setUser_location_y(String user_location_y) {
            this.user_location_y = user_location_y;
        }

        public String getUser_location() {
            return user_location;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
        }

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }


        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getCityInvitation_id() {
            return CityInvitation_id;
        }

        public void setCityInvitation_id(String CityInvitation_id) {
            this.CityInvitation_id = CityInvitation_id;
        }

        public String getCityInvitation_subject() {
            return CityInvitation_subject;
        }

        public void setCityInvitation_subject(String CityInvitation_subject) {
            this.CityInvitation_subject = CityInvitation_subject;
        }

        public String getCityInvitation_address() {
            return CityInvitation_address;
        }

        public void setCityInvitation_address(String CityInvitation_address) {
            this.CityInvitation_address = CityInvitation_address;
        }

        public String getCityInvitation_sound() {
            return CityInvitation_sound;
        }

        public void setCityInvitation_sound(String CityInvitation_sound) {
            this.CityInvitation_sound = CityInvitation_sound;
        }

        public String getCityInvitation_userid() {
            return CityInvitation_userid;
        }

        public void setCityInvitation_userid(String CityInvitation_userid) {
            this.CityInvitation_userid = CityInvitation_userid;
        }

        /**
         * Returns the text as stored; a caller that needs a number must parse it and decide what
         * to do with null or non-numeric input.
         */
        public String getMaxPage() {
            return maxPage;
        }

        public void setMaxPage(String maxPage) {
            this.maxPage = maxPage;
        }

        public String getCityInvitation_imgs() {
            return CityInvitation_imgs;
        }

        public void setCityInvitation_imgs(String CityInvitation_imgs) {
            this.CityInvitation_imgs = CityInvitation_imgs;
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

        public String getMaxId() {
            return maxId;
        }

        public void setMaxId(String maxId) {
            this.maxId = maxId;
        }

        public String getUser_sign() {
            return user_sign;
        }

        public void setUser_sign(String user_sign) {
            this.user_sign = user_sign;
        }

        /**
         * Returns the String field, not the list; for the list of CityInvitationCountEntity
         * records use getCityInvitationCount.
         */
        public String getCityInvitation_count() {
            return CityInvitation_count;
        }

        public void setCityInvitation_count(String CityInvitation_count) {
            this.CityInvitation_count = CityInvitation_count;
        }

        public String getCityInvitation_allow_append() {
            return CityInvitation_allow_append;
        }

        public void setCityInvitation_allow_append(String CityInvitation_allow_append) {
            this.CityInvitation_allow_append = CityInvitation_allow_append;
        }

        public String getCityInvitation_end_time() {
            return CityInvitation_end_time;
        }

        public void setCityInvitation_end_time(String CityInvitation_end_time) {
            this.CityInvitation_end_time = CityInvitation_end_time;
        }

        public String getUser_location_xy() {
            return user_location_xy;
        }

        public void setUser_location_xy(String user_location_xy) {
            this.user_location_xy = user_location_xy;
        }

        public String getCityInvitationIntegrityCount() {
            return CityInvitationIntegrityCount;
        }

        public void setCityInvitationIntegrityCount(String CityInvitationIntegrityCount) {
            this.CityInvitationIntegrityCount = CityInvitationIntegrityCount;
        }

        /**
         * The accessor keeps the field's all-capital spelling, so the method name is getCRTDATE
         * rather than a camel-case form.
         */
        public String getCRTDATE() {
            return CRTDATE;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public String getCityInvitationWinner() {
            return CityInvitationWinner;
        }

        public void setCityInvitationWinner(String CityInvitationWinner) {
            this.CityInvitationWinner = CityInvitationWinner;
        }

        public String getMinCRTDATE() {
            return minCRTDATE;
        }

        public void setMinCRTDATE(String minCRTDATE) {
            this.minCRTDATE = minCRTDATE;
        }

        public String getCityInvitationLocationXY() {
            return CityInvitationLocationXY;
        }

        public void setCityInvitationLocationXY(String CityInvitationLocationXY) {
            this.CityInvitationLocationXY = CityInvitationLocationXY;
        }

        public String getCityInvitation_payway() {
            return CityInvitation_payway;
        }

        public void setCityInvitation_payway(String CityInvitation_payway) {
            this.CityInvitation_payway = CityInvitation_payway;
        }

        public String getUser_age() {
            return user_age;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
        }

        /**
         * The field is spelled with a capital C while the accessor pair is getCategory and
         * setCategory, so code looking for a property by accessor name and code looking up the
         * field name see different spellings.
         */
        public String getCategory() {
            return Category;
        }

        public void setCategory(String Category) {
            this.Category = Category;
        }

        public String getCityInvitationNoIntegrityCount() {
            return CityInvitationNoIntegrityCount;
        }

        public void setCityInvitationNoIntegrityCount(String CityInvitationNoIntegrityCount) {
            this.CityInvitationNoIntegrityCount = CityInvitationNoIntegrityCount;
        }

        public String getCityInvitation_goal() {
            return CityInvitation_goal;
        }

        public void setCityInvitation_goal(String CityInvitation_goal) {
            this.CityInvitation_goal = CityInvitation_goal;
        }

        public String getLocation_distance() {
            return location_distance;
        }

        public void setLocation_distance(String location_distance) {
            this.location_distance = location_distance;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public String getCityInvitation_start_time() {
            return CityInvitation_start_time;
        }

        public void setCityInvitation_start_time(String CityInvitation_start_time) {
            this.CityInvitation_start_time = CityInvitation_start_time;
        }

        /**
         * Returns the live list reference, so changes made through it alter this record; returns
         * null if setCityInvitationCount was never called.
         */
        public List<CityInvitationCountEntity> getCityInvitationCount() {
            return cityInvitationCount;
        }

        /**
         * Keeps the caller's list without copying, so the caller and this record share one list
         * afterwards.
         */
        public void setCityInvitationCount(List<CityInvitationCountEntity> cityInvitationCount) {
            this.cityInvitationCount = cityInvitationCount;
        }

        /**
         * Element type of cityInvitationCount. It is a separate class from DataEntity, so the
         * user_ fields here are independent of DataEntity's own user_ fields with the same names;
         * setting one never changes the other.
         */
        public static class CityInvitationCountEntity implements Serializable {
            private String user_accounts;
            private String user_id;
            private String user_nickname;
            private String user_img;
            private String user_FirstBall;
            private String date;
            private String user_backimg;
            private String id;
            private String user_token;
            private String user_weixin;
            private String user_location_xy;
            private String user_qqNumber;
            private String user_state;
            private String user_isSeePhone;
            private String user_age;
            private String user_SecondBalls;
            private String user_WantBall;
            private String user_phone;
            private String user_ownBackImg;
            private String personSet_ownInfoIsPublic;
            private String user_sex;
            private String user_isSeeTenPic;
            private String user_circleOfFriendImg;
            private String user_mail;
            private String user_location_x;
            private String user_location_y;
            private String sys;
            private String user_sign;
            private String user_location;
            private String personSet_ownZoneCommentPersonCanSee;
            private String user_ballFriendNum;

            /**
             * Setters for this class come first and getters after; every field has exactly one
             * setter and one getter, and none of them validates its input, so null and empty
             * strings are stored unchanged.
             */
            public void setUser_accounts(String user_accounts) {
                this.user_accounts = user_accounts;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setUser_nickname(String user_nickname) {
                this.user_nickname = user_nickname;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public void setUser_FirstBall(String user_FirstBall) {
                this.user_FirstBall = user_FirstBall;
            }

            public void setDate(String date) {
                this.date = date;
            }

            /**
             * Getters simply hand back the last value set, or null if the matching setter never
             * ran.
             */
            public String getUser_accounts() {
                return user_accounts;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUser_nickname() {
                return user_nickname;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getUser_FirstBall() {
                return user_FirstBall;
            }

            public String getDate() {
                return date;
            }

            public void setUser_backimg(String user_backimg) {
                this.user_backimg = user_backimg;
            }

            /**
             * id is a separate field from user_id; nothing in this class links the two.
             */
            public void setId(String id) {
                this.id = id;
            }

            public void setUser_token(String user_token) {
                this.user_token = user_token;
            }

            public void setUser_weixin(String user_weixin) {
                this.user_weixin = user_weixin;
            }

            /**
             * As in DataEntity, user_location_xy is stored apart from user_location_x and
             * user_location_y, so the three can disagree unless the code that fills them keeps
             * them aligned.
             */
            public void setUser_location_xy(String user_location_xy) {
                this.user_location_xy = user_location_xy;
            }

            public void setUser_qqNumber(String user_qqNumber) {
                this.user_qqNumber = user_qqNumber;
            }

            public void setUser_state(String user_state) {
                this.user_state = user_state;
            }

            public void setUser_isSeePhone(String user_isSeePhone) {
                this.user_isSeePhone = user_isSeePhone;
            }

            public void setUser_age(String user_age) {
                this.user_age = user_age;
            }

            public void setUser_SecondBalls(String user_SecondBalls) {
                this.user_SecondBalls = user_SecondBalls;
            }

            public void setUser_WantBall(String user_WantBall) {
                this.user_WantBall = user_WantBall;
            }

            public void setUser_phone(String user_phone) {
                this.user_phone = user_phone;
            }

            public void setUser_ownBackImg(String user_ownBackImg) {
                this.user_ownBackImg = user_ownBackImg;
            }

            public void setPersonSet_ownInfoIsPublic(String personSet_ownInfoIsPublic) {
                this.personSet_ownInfoIsPublic = personSet_ownInfoIsPublic;
            }

            public void setUser_sex(String user_sex) {
                this.user_sex = user_sex;
            }

            public void setUser_isSeeTenPic(String user_isSeeTenPic) {
                this.user_isSeeTenPic = user_isSeeTenPic;
            }

            public void setUser_circleOfFriendImg(String user_circleOfFriendImg) {
                this.user_circleOfFriendImg = user_circleOfFriendImg;
            }

            public void setUser_mail(String user_mail) {
                this.user_mail = user_mail;
            }

            /**
             * Coordinates are held as text, so reading them as numbers needs parsing, and a null
             * or malformed value has to be handled by the caller.
             */
            public void setUser_location_x(String user_location_x) {
                this.user_location_x = user_location_x;
            }

            public void setUser_location_y(String user_location_y) {
                this.user_location_y = user_location_y;
            }

            /**
             * Stored as given with no check on its form.
             */
            public void setSys(String sys) {
                this.sys = sys;
            }

            public void setUser_sign(String user_sign) {
                this.user_sign = user_sign;
            }

            public void setUser_location(String user_location) {
                this.user_location = user_location;
            }

            /**
             * Like the other fields, this value is kept as a String, so a yes or no meaning has to
             * be decided by comparing text at the call site.
             */
            public void setPersonSet_ownZoneCommentPersonCanSee(String personSet_ownZoneCommentPersonCanSee) {
                this.personSet_ownZoneCommentPersonCanSee = personSet_ownZoneCommentPersonCanSee;
            }

            public void setUser_ballFriendNum(String user_ballFriendNum) {
                this.user_ballFriendNum = user_ballFriendNum;
            }

            public String getUser_backimg() {
                return user_backimg;
            }

            public String getId() {
                return id;
            }

            public String getUser_token() {
                return user_token;
            }

            public String getUser_weixin() {
                return user_weixin;
            }

            public String getUser_location_xy() {
                return user_location_xy;
            }

            public String getUser_qqNumber() {
                return user_qqNumber;
            }

            public String getUser_state() {
                return user_state;
            }

            public String getUser_isSeePhone() {
                return user_isSeePhone;
            }

            public String getUser_age() {
                return user_age;
            }

            public String getUser_SecondBalls() {
                return user_SecondBalls;
            }

            public String getUser_WantBall() {
                return user_WantBall;
            }

            public String getUser_phone() {
                return user_phone;
            }

            public String getUser_ownBackImg() {
                return user_ownBackImg;
            }

            public String getPersonSet_ownInfoIsPublic() {
                return personSet_ownInfoIsPublic;
            }

            public String getUser_sex() {
                return user_sex;
            }

            public String getUser_isSeeTenPic() {
                return user_isSeeTenPic;
            }

            public String getUser_circleOfFriendImg() {
                return user_circleOfFriendImg;
            }

            public String getUser_mail() {
                return user_mail;
            }

            public String getUser_location_x() {
                return user_location_x;
            }

            public String getUser_location_y() {
                return user_location_y;
            }

            public String getSys() {
                return sys;
            }

            public String getUser_sign() {
                return user_sign;
            }

            public String getUser_location() {
                return user_location;
            }

            public String getPersonSet_ownZoneCommentPersonCanSee() {
                return personSet_ownZoneCommentPersonCanSee;
            }

            /**
             * Returned as text; a caller that needs a numeric count must parse it and handle a
             * null or malformed value.
             */
            public String getUser_ballFriendNum() {
                return user_ballFriendNum;
            }
        }
    }
}
