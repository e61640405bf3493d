/*
 * Carries an envelope of result and code strings whose data slot is a list of flat DataEntity
 * rows, each holding 16 string fields. There is no constructor or logic, so every field starts
 * null, setters store exactly what they are given, and getters return it unchanged. Any paging or
 * numeric meaning in these strings is left to callers.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class BPCommentDetailListBody {

    private String result;
    private String code;
    /**
     * A null list means setData was never called, which differs from an empty list. Callers that
     * loop over getData() must check for null first.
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
     * Row type with the same 15 fields as BPCommentDetailBody.DataEntity.BpCommentInfoEntity plus
     * pageCount. The two classes share no type, so moving a row between them means copying the 15
     * fields one by one.
     */
    public static class DataEntity {

        private String bpCRTDATE;
        private String bpImgs;
        private String user_id;
        private String bpCommentId;
        private String isVIP;
        private String sumScore;
        private String priceScore;
        private String serviceScore;
        private String cupScoreString;
        private String placeScore;
        private String user_img;
        private String bpcId;
        private String user_nickname;
        private String bpNote;
        private String userPraiseCup;
        /**
         * pageCount sits on each row rather than on the envelope. Nothing makes the rows agree, so
         * a reader taking it from the first row is trusting that row alone.
         */
        private String pageCount;

        public void setBpCRTDATE(String bpCRTDATE) {
            this.bpCRTDATE = bpCRTDATE;
        }

        public void setBpCommentId(String bpCommentId) {
            this.bpCommentId = bpCommentId;
        }

        public void setBpImgs(String bpImgs) {
            this.bpImgs = bpImgs;
        }

        public void setBpNote(String bpNote) {
            this.bpNote = bpNote;
        }

        public void setBpcId(String bpcId) {
            this.bpcId = bpcId;
        }

        public void setIsVIP(String isVIP) {
            this.isVIP = isVIP;
        }

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public void setPlaceScore(String placeScore) {
            this.placeScore = placeScore;
        }

        public void setPriceScore(String priceScore) {
            this.priceScore = priceScore;
        }

        public void setServiceScore(String serviceScore) {
            this.serviceScore = serviceScore;
        }

        public void setSumScore(String sumScore) {
            this.sumScore = sumScore;
        }

        public void setUserPraiseCup(String userPraiseCup) {
            this.userPraiseCup = userPraiseCup;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getBpCRTDATE() {
            return bpCRTDATE;
        }

        public String getBpCommentId() {
            return bpCommentId;
        }

        public String getBpImgs() {
            return bpImgs;
        }

        public String getBpNote() {
            return bpNote;
        }

        public String getBpcId() {
            return bpcId;
        }

        public String getIsVIP() {
            return isVIP;
        }

        public String getPageCount() {
            return pageCount;
        }

        public String getPlaceScore() {
            return placeScore;
        }

        public String getPriceScore() {
            return priceScore;
        }

        public String getServiceScore() {
            return serviceScore;
        }

        public String getSumScore() {
            return sumScore;
        }

        public String getUserPraiseCup() {
            return userPraiseCup;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getCupScoreString() {
            return cupScoreString;
        }

        public void setCupScoreString(String cupScoreString) {
            this.cupScoreString = cupScoreString;
        }
    }
}
