/*
 * Holds a response body whose data is a list of entries rather than one object, each entry
 * carrying user, address and identifier fields as text. Like BPCommentBody it is a plain holder:
 * setters store their argument unchecked and getters return it, so every field stays null until
 * set.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class BPCommentBusinessInfoBody {

    private String result;
    private String code;
    /**
     * A list, so empty and null are distinct states; getData returns whichever the setter last
     * stored.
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
     * Static nested type; each of its ten String fields has one setter and one getter.
     */
    public static class DataEntity {

        private String nearPlace;
        private String traffic;
        private String user_img;
        private String otherInfo;
        /**
         * Kept as a String here, whereas SpaceFriendInfoDetail stores its CRTDATE as a Date, so
         * comparing the two needs parsing.
         */
        private String CRTDATE;
        private String bpBusinessId;
        private String user_nickname;
        private String detailsAddress;
        private String user_id;
        /**
         * Same field name as bpCommentId in BPCommentBody's ball park entries.
         */
        private String bpCommentId;

        public void setNearPlace(String nearPlace) {
            this.nearPlace = nearPlace;
        }

        public void setTraffic(String traffic) {
            this.traffic = traffic;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public void setDetailsAddress(String detailsAddress) {
            this.detailsAddress = detailsAddress;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setBpCommentId(String bpCommentId) {
            this.bpCommentId = bpCommentId;
        }

        public void setBpBusinessId(String bpBusinessId) {
            this.bpBusinessId = bpBusinessId;
        }

        public void setOtherInfo(String otherInfo) {
            this.otherInfo = otherInfo;
        }

        public String getNearPlace() {
            return nearPlace;
        }

        public String getTraffic() {
            return traffic;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getDetailsAddress() {
            return detailsAddress;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getBpCommentId() {
            return bpCommentId;
        }

        public String getBpBusinessId() {
            return bpBusinessId;
        }

        public String getOtherInfo() {
            return otherInfo;
        }
    }
}
