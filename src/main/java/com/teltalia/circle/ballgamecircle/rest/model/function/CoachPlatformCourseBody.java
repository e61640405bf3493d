/*
 * Holds one parsed response for a list of coach courses: a result string and a code string around
 * a list of course records. Data only passes through. A mapper or caller fills the fields through
 * the setters, readers take them back through the getters, and nothing is computed, checked or
 * copied along the way. Every value is kept as a String, including prices, counts and dates, so
 * any arithmetic or comparison needs parsing first. Each field stays null until it is set.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * 线上课程
 */
public class CoachPlatformCourseBody {


    /**
     * result : 1
     * code : 200
     * data : [{"CRTDATE":"0","coachSourceId":"0","csImg":"0","csImgs":"0","csLocaionXY":"0","csName":"0","csNewPrice":"0","csOldPrice":"0","csServiceAddress":"0","csServiceTime":"0","csStatus":"0","csText":"0","end_Time":"0","payCount":"0","student_count":"0","user_id":"0"},{"CRTDATE":"0","coachSourceId":"0","csImg":"0","csImgs":"0","csLocaionXY":"0","csName":"0","csNewPrice":"0","csOldPrice":"0","csServiceAddress":"0","csServiceTime":"0","csStatus":"0","csText":"0","end_Time":"0","payCount":"0","student_count":"0","user_id":"0"}]
     */

    private String result;
    /**
     * Both result and code are text, so a status check has to compare Strings with equals rather
     * than compare numbers.
     */
    private String code;
    /**
     * Null when the response has no data key or before setData runs. An empty list is a separate
     * case, and a reader has to handle both before indexing into it.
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
     * Returns the same list object that setData stored, not a copy, so a change made through
     * either reference is seen by every later reader of this object.
     */
    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * One course record. Its fields match the keys of the sample above one for one, including the
     * mixed casing and underscores of CRTDATE and end_Time. If binding is by field name, renaming
     * a field would leave it null. It has end_Time and student_count, which
     * CoachPlatformDetailBody.DataEntity.CoachSourceInfoEntity lacks, so the two types are not
     * interchangeable.
     */
    public static class DataEntity {
        /**
         * CRTDATE : 0
         * coachSourceId : 0
         * csImg : 0
         * csImgs : 0
         * csLocaionXY : 0
         * csName : 0
         * csNewPrice : 0
         * csOldPrice : 0
         * csServiceAddress : 0
         * csServiceTime : 0
         * csStatus : 0
         * csText : 0
         * end_Time : 0
         * payCount : 0
         * student_count : 0
         * user_id : 0
         */

        private String CRTDATE;
        private String coachSourceId;
        private String csImg;
        private String csImgs;
        private String csLocaionXY;
        private String csName;
        /**
         * The prices arrive as text. To compare csNewPrice with csOldPrice, parse both first, for
         * example with new BigDecimal(...), which throws NumberFormatException on non-numeric
         * text.
         */
        private String csNewPrice;
        private String csOldPrice;
        private String csServiceAddress;
        private String csServiceTime;
        private String csStatus;
        private String csText;
        private String end_Time;
        /**
         * This count is also a String. Integer.parseInt throws NumberFormatException for null or
         * non-digit input, so check the value before any arithmetic on it.
         */
        private String payCount;
        private String student_count;
        private String user_id;

        public String getCRTDATE() {
            return CRTDATE;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public String getCoachSourceId() {
            return coachSourceId;
        }

        public void setCoachSourceId(String coachSourceId) {
            this.coachSourceId = coachSourceId;
        }

        public String getCsImg() {
            return csImg;
        }

        public void setCsImg(String csImg) {
            this.csImg = csImg;
        }

        public String getCsImgs() {
            return csImgs;
        }

        public void setCsImgs(String csImgs) {
            this.csImgs = csImgs;
        }

        public String getCsLocaionXY() {
            return csLocaionXY;
        }

        public void setCsLocaionXY(String csLocaionXY) {
            this.csLocaionXY = csLocaionXY;
        }

        public String getCsName() {
            return csName;
        }

        public void setCsName(String csName) {
            this.csName = csName;
        }

        public String getCsNewPrice() {
            return csNewPrice;
        }

        public void setCsNewPrice(String csNewPrice) {
            this.csNewPrice = csNewPrice;
        }

        public String getCsOldPrice() {
            return csOldPrice;
        }

        public void setCsOldPrice(String csOldPrice) {
            this.csOldPrice = csOldPrice;
        }

        public String getCsServiceAddress() {
            return csServiceAddress;
        }

        public void setCsServiceAddress(String csServiceAddress) {
            this.csServiceAddress = csServiceAddress;
        }

        public String getCsServiceTime() {
            return csServiceTime;
        }

        public void setCsServiceTime(String csServiceTime) {
            this.csServiceTime = csServiceTime;
        }

        public String getCsStatus() {
            return csStatus;
        }

        public void setCsStatus(String csStatus) {
            this.csStatus = csStatus;
        }

        public String getCsText() {
            return csText;
        }

        public void setCsText(String csText) {
            this.csText = csText;
        }

        public String getEnd_Time() {
            return end_Time;
        }

        public void setEnd_Time(String end_Time) {
            this.end_Time = end_Time;
        }

        public String getPayCount() {
            return payCount;
        }

        public void setPayCount(String payCount) {
            this.payCount = payCount;
        }

        public String getStudent_count() {
            return student_count;
        }

        public void setStudent_count(String student_count) {
            this.student_count = student_count;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }
    }
}
