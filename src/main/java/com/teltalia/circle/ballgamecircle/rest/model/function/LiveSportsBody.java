/*
 * Models a response that lists live sports entries: a result and a code string, plus a list of
 * DataEntity rows, each a flat set of text fields with one setter and one getter per field. Values
 * go in through the setters and come back out through the getters. No method checks, converts or
 * links any two fields. Every value is a String, including counts, prices, times and distances, so
 * any arithmetic or ordering is left to the caller, which must parse the text and deal with null
 * for fields that were never set.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * 现场列表
 */
public class LiveSportsBody {

    /**
     * result and code are plain strings with no set of accepted values enforced here; both stay
     * null until their setters run.
     */
    private String result;
    private String code;

    /**
     * The list is stored and returned as the same reference, not a copy, so changes made to the
     * returned list are seen by every holder of this object; it is null until setData runs, and an
     * empty list stays empty.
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
     * One entry of data. It is a static nested class, so it can be created without an outer
     * LiveSportsBody instance. Its fields are independent: distance, distance_xy and distance_sort
     * are three separate strings, and setting one leaves the others unchanged.
     */
    public static class DataEntity {
        @Override
        public String toString() {
            // Builds the text by plain concatenation, wrapping each value in single quotes, and a
            // field that was never set prints as 'null'. For example, liveSportsId "12" with
            // nothing else set gives DataEntity{liveSportsId='12', integrityNoCount='null', and so
            // on.
            return "DataEntity{" +
                    "liveSportsId='" + liveSportsId + '\'' +
                    ", integrityNoCount='" + integrityNoCount + '\'' +
                    ", applyWinner='" + applyWinner + '\'' +
                    ", publisherSex='" + publisherSex + '\'' +
                    ", invitaionCount='" + invitaionCount + '\'' +
                    ", publisherIcon='" + publisherIcon + '\'' +
                    ", CRTDATE='" + CRTDATE + '\'' +
                    ", endTime='" + endTime + '\'' +
                    ", appliedCount='" + appliedCount + '\'' +
                    ", liveSportsSubject='" + liveSportsSubject + '\'' +
                    ", liveSportsJudge='" + liveSportsJudge + '\'' +
                    ", distance='" + distance + '\'' +
                    ", averagePrice='" + averagePrice + '\'' +
                    ", integrityCount='" + integrityCount + '\'' +
                    ", liveSportsUserid='" + liveSportsUserid + '\'' +
                    ", watchedCount='" + watchedCount + '\'' +
                    ", liveSportsBackImg='" + liveSportsBackImg + '\'' +
                    ", publisherName='" + publisherName + '\'' +
                    ", liveSportsImgs='" + liveSportsImgs + '\'' +
                    ", payWay='" + payWay + '\'' +
                    ", place='" + place + '\'' +
                    ", distance_xy='" + distance_xy + '\'' +
                    ", activityStartTime='" + activityStartTime + '\'' +
                    ", praiseCup='" + praiseCup + '\'' +
                    '}';
        }

        /**
         * Every field below starts as null and changes only through its own setter.
         */
        private String liveSportsId;
        private String integrityNoCount;
        private String category;
        private String applyWinner;
        private String publisherSex;
        private String invitaionCount;
        private String publisherIcon;
        private String CRTDATE;
        private String endTime;
        /**
         * appliedCount, watchedCount, integrityCount and integrityNoCount are counts held as text.
         * Compared as strings they order by characters, so "9" comes after "10", and a caller that
         * sorts or compares them must parse them first.
         */
        private String appliedCount;
        private String liveSportsSubject;
        private String liveSportsJudge;
        private String distance;
        private String averagePrice;
        private String integrityCount;
        private String liveSportsUserid;
        private String watchedCount;
        private String liveSportsBackImg;
        private String publisherName;
        private String liveSportsImgs;
        private String payWay;
        private String place;
        /**
         * distance_xy and distance_sort sit beside distance with no derivation between them in
         * this class, so a caller that needs them to agree must set each one.
         */
        private String distance_xy;
        private String distance_sort;
        private String activityStartTime;
        private String praiseCup;

        /**
         * Each setter stores its argument unchanged, including null or an empty string; nothing is
         * trimmed, parsed or checked.
         */
        public void setLiveSportsId(String liveSportsId) {
            this.liveSportsId = liveSportsId;
        }

        public void setDistance_sort(String distance_sort) {
            this.distance_sort = distance_sort;
        }

        public String getDistance_sort() {
            return distance_sort;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setIntegrityNoCount(String integrityNoCount) {
            this.integrityNoCount = integrityNoCount;
        }

        public void setApplyWinner(String applyWinner) {
            this.applyWinner = applyWinner;
        }

        public void setPublisherSex(String publisherSex) {
            this.publisherSex = publisherSex;
        }

        public void setInvitaionCount(String invitaionCount) {
            this.invitaionCount = invitaionCount;
        }

        public void setPublisherIcon(String publisherIcon) {
            this.publisherIcon = publisherIcon;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setAppliedCount(String appliedCount) {
            this.appliedCount = appliedCount;
        }

        public void setLiveSportsSubject(String liveSportsSubject) {
            this.liveSportsSubject = liveSportsSubject;
        }

        public void setLiveSportsJudge(String liveSportsJudge) {
            this.liveSportsJudge = liveSportsJudge;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public void setAveragePrice(String averagePrice) {
            this.averagePrice = averagePrice;
        }

        public void setIntegrityCount(String integrityCount) {
            this.integrityCount = integrityCount;
        }

        public void setLiveSportsUserid(String liveSportsUserid) {
            this.liveSportsUserid = liveSportsUserid;
        }

        public void setWatchedCount(String watchedCount) {
            this.watchedCount = watchedCount;
        }

        public void setLiveSportsBackImg(String liveSportsBackImg) {
            this.liveSportsBackImg = liveSportsBackImg;
        }

        public void setPublisherName(String publisherName) {
            this.publisherName = publisherName;
        }

        public void setLiveSportsImgs(String liveSportsImgs) {
            this.liveSportsImgs = liveSportsImgs;
        }

        public void setPayWay(String payWay) {
            this.payWay = payWay;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void setDistance_xy(String distance_xy) {
            this.distance_xy = distance_xy;
        }

        public void setActivityStartTime(String activityStartTime) {
            this.activityStartTime = activityStartTime;
        }

        public void setPraiseCup(String praiseCup) {
            this.praiseCup = praiseCup;
        }

        /**
         * Each getter returns the stored reference directly, or null when the matching setter was
         * never called.
         */
        public String getLiveSportsId() {
            return liveSportsId;
        }

        public String getIntegrityNoCount() {
            return integrityNoCount;
        }

        public String getCategory() {
            return category;
        }

        public String getApplyWinner() {
            return applyWinner;
        }

        public String getPublisherSex() {
            return publisherSex;
        }

        public String getInvitaionCount() {
            return invitaionCount;
        }

        public String getPublisherIcon() {
            return publisherIcon;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getAppliedCount() {
            return appliedCount;
        }

        public String getLiveSportsSubject() {
            return liveSportsSubject;
        }

        public String getLiveSportsJudge() {
            return liveSportsJudge;
        }

        public String getDistance() {
            return distance;
        }

        public String getAveragePrice() {
            return averagePrice;
        }

        public String getIntegrityCount() {
            return integrityCount;
        }

        public String getLiveSportsUserid() {
            return liveSportsUserid;
        }

        public String getWatchedCount() {
            return watchedCount;
        }

        public String getLiveSportsBackImg() {
            return liveSportsBackImg;
        }

        public String getPublisherName() {
            return publisherName;
        }

        public String getLiveSportsImgs() {
            return liveSportsImgs;
        }

        public String getPayWay() {
            return payWay;
        }

        public String getPlace() {
            return place;
        }

        public String getDistance_xy() {
            return distance_xy;
        }

        public String getActivityStartTime() {
            return activityStartTime;
        }

        public String getPraiseCup() {
            return praiseCup;
        }

        /**
         * user_FirstBall is declared after its accessors; Java allows members in any order, so
         * moving the field has no effect on behaviour.
         */
        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        private String user_FirstBall;
    }
}
