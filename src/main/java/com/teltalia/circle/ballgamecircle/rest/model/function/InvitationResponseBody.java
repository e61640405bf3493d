/*
 * Holds a server reply about invitations: a result string, a code string and a list of invitation
 * records, plus an int view type that lets an instance stand in as a list row. Each value is kept
 * as given; nothing here parses, validates, copies or defaults it, so every field except viewType
 * reads null until its setter runs. A DataEntity carries one record's fields, and its
 * CityInvitationCountEntity entries carry the users attached to that record. viewType starts at 0
 * and only loadLoadingItem changes it, to 1, so one class can serve both as a real data holder and
 * as a placeholder row.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class InvitationResponseBody {
    /**
     * Package-private, so classes in the same package can write it directly as well as through
     * loadLoadingItem; no method here sets it back to 0.
     */
    int viewType=0;
    private String result;
    private String code;
    /**
     * Null until setData runs, so calling getData().size() on a fresh instance throws
     * NullPointerException.
     */
    private List<DataEntity> data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getData.
     */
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
    // Marks this instance as the loading placeholder row of a list.
    public InvitationResponseBody loadLoadingItem() {
        // Returns this so a placeholder can be built and marked in one expression, e.g. new
        // InvitationResponseBody().loadLoadingItem().getViewType() yields 1 while result, code and
        // data stay null.
        viewType=1;
        return this;
    }
    /**
     * Reads 0 for an ordinary instance and 1 after loadLoadingItem; these are the only two values
     * the methods here produce.
     */
    public int getViewType() {return viewType;}
    /**
     * Static nested class, so instances are created without an enclosing InvitationResponseBody.
     * All of its values, including counts, coordinates, ages, dates and page numbers, are Strings,
     * so any arithmetic or comparison must parse them at the caller, and a parse failure surfaces
     * there, not here.
     */
    public static class DataEntity {

    private String CRTDATE;
    private String category;
    private String CityInvitation_address;
    private String CityInvitation_allow_append;
    private String CityInvitation_payway;
    private String CityInvitation_goal;
    private String CityInvitationNoIntegrityCount;
    private String CityInvitation_imgs;
    private String CityInvitation_subject;
    private String CityInvitation_place;
    private String CityInvitation_end_time;
    private String CityInvitation_sound;
    private String user_id;
    private String user_sign;
    private String CityInvitation_userid;
    private String user_nickname;
    private String user_img;
    private String user_location;
    private String CityInvitationWinner;
    private String CityInvitation_id;
    private String CityInvitationIntegrityCount;
    /**
     * Kept alongside the separate x and y fields; no code in this class ties the combined value to
     * the two parts, so updating one leaves the others unchanged.
     */
    private String user_location_xy;
    private String user_age;
    private String user_FirstBall;
    private String user_sex;
    private String CityInvitation_start_time;
    private String user_location_x;
    private String user_location_y;
    /**
     * Stored per record like any other field, even though the list holds many records; nothing
     * here compares maxPage, maxId or minCRTDATE across records, so reading them from one element
     * is the caller's choice.
     */
    private String maxPage;
    /**
     * A nested list of user entries; it stays null until setCityInvitation_count runs, which is
     * not the same as an empty list, so callers iterating it should check for null first.
     */
    private List<CityInvitationCountEntity> CityInvitation_count;
    private String location_distance;
    private String minCRTDATE;
    private String maxId;

        public void setCityInvitation_address(String CityInvitation_address) {
            this.CityInvitation_address = CityInvitation_address;
        }

        public void setCityInvitation_sound(String CityInvitation_sound) {
            this.CityInvitation_sound = CityInvitation_sound;
        }

        public void setUser_location_x(String user_location_x) {
            this.user_location_x = user_location_x;
        }

        public void setUser_location_y(String user_location_y) {
            this.user_location_y = user_location_y;
        }

        public void setCityInvitation_imgs(String CityInvitation_imgs) {
            this.CityInvitation_imgs = CityInvitation_imgs;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public void setCityInvitation_allow_append(String CityInvitation_allow_append) {
            this.CityInvitation_allow_append = CityInvitation_allow_append;
        }

        public void setMaxPage(String maxPage) {
            this.maxPage = maxPage;
        }

        public void setCityInvitationWinner(String CityInvitationWinner) {
            this.CityInvitationWinner = CityInvitationWinner;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public void setCityInvitation_userid(String CityInvitation_userid) {
            this.CityInvitation_userid = CityInvitation_userid;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setMaxId(String maxId) {
            this.maxId = maxId;
        }

        public void setUser_sign(String user_sign) {
            this.user_sign = user_sign;
        }

        public void setCityInvitation_subject(String CityInvitation_subject) {
            this.CityInvitation_subject = CityInvitation_subject;
        }

        public void setCityInvitation_id(String CityInvitation_id) {
            this.CityInvitation_id = CityInvitation_id;
        }

        public void setUser_location_xy(String user_location_xy) {
            this.user_location_xy = user_location_xy;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setMinCRTDATE(String minCRTDATE) {
            this.minCRTDATE = minCRTDATE;
        }

        public void setCityInvitation_place(String CityInvitation_place) {
            this.CityInvitation_place = CityInvitation_place;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
        }

        public void setCityInvitationIntegrityCount(String CityInvitationIntegrityCount) {
            this.CityInvitationIntegrityCount = CityInvitationIntegrityCount;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCityInvitation_payway(String CityInvitation_payway) {
            this.CityInvitation_payway = CityInvitation_payway;
        }

        public void setCityInvitation_goal(String CityInvitation_goal) {
            this.CityInvitation_goal = CityInvitation_goal;
        }

        public void setLocation_distance(String location_distance) {
            this.location_distance = location_distance;
        }

        public void setCityInvitation_start_time(String CityInvitation_start_time) {
            this.CityInvitation_start_time = CityInvitation_start_time;
        }

        public void setCityInvitation_end_time(String CityInvitation_end_time) {
            this.CityInvitation_end_time = CityInvitation_end_time;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public void setCityInvitationNoIntegrityCount(String CityInvitationNoIntegrityCount) {
            this.CityInvitationNoIntegrityCount = CityInvitationNoIntegrityCount;
        }


        /**
         * Keeps the list reference passed in, so later changes the caller makes to that list stay
         * visible through getCityInvitation_count.
         */
        public void setCityInvitation_count(List<CityInvitationCountEntity> CityInvitation_count) {
            this.CityInvitation_count = CityInvitation_count;
        }



        public String getCityInvitation_address() {
            return CityInvitation_address;
        }

        public String getCityInvitation_sound() {
            return CityInvitation_sound;
        }

        public String getUser_location_x() {
            return user_location_x;
        }

        public String getUser_location_y() {
            return user_location_y;
        }

        public String getCityInvitation_imgs() {
            return CityInvitation_imgs;
        }

        public String getUser_location() {
            return user_location;
        }

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getCityInvitation_allow_append() {
            return CityInvitation_allow_append;
        }

        public String getMaxPage() {
            return maxPage;
        }

        public String getCityInvitationWinner() {
            return CityInvitationWinner;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getCityInvitation_userid() {
            return CityInvitation_userid;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getMaxId() {
            return maxId;
        }

        public String getUser_sign() {
            return user_sign;
        }

        public String getCityInvitation_subject() {
            return CityInvitation_subject;
        }

        public String getCityInvitation_id() {
            return CityInvitation_id;
        }

        public String getUser_location_xy() {
            return user_location_xy;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getMinCRTDATE() {
            return minCRTDATE;
        }

        public String getCityInvitation_place() {
            return CityInvitation_place;
        }

        public String getUser_age() {
            return user_age;
        }

        public String getCityInvitationIntegrityCount() {
            return CityInvitationIntegrityCount;
        }

        public String getCategory() {
            return category;
        }

        public String getCityInvitation_payway() {
            return CityInvitation_payway;
        }

        public String getCityInvitation_goal() {
            return CityInvitation_goal;
        }

        public String getLocation_distance() {
            return location_distance;
        }

        public String getCityInvitation_start_time() {
            return CityInvitation_start_time;
        }

        public String getCityInvitation_end_time() {
            return CityInvitation_end_time;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public String getCityInvitationNoIntegrityCount() {
            return CityInvitationNoIntegrityCount;
        }

        /**
         * Returns the stored list itself, so callers that modify it change this record's contents
         * too.
         */
        public List<CityInvitationCountEntity> getCityInvitation_count() {
            return CityInvitation_count;
        }

        /**
         * Static nested record of one user attached to an invitation; its three fields are
         * independent Strings that start null and are set only through the setters below.
         */
        public static class CityInvitationCountEntity {

            private String user_nickname;
            private String user_id;
            private String user_img;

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
