/*
 * Carries an envelope of result and code strings plus one nested DataEntity record. That record
 * holds place-level strings and three lists of nested entries: BusinessSaleEntity,
 * BpCheckInfoEntity and BpCommentInfoEntity. No type declares a constructor, so each object starts
 * with every field null and is filled through its setters in any order. No method validates,
 * parses or derives a value. Data flows downward only, from the envelope to DataEntity to the list
 * elements. No nested object points back to its parent, and because the nesting is static, each
 * entry can be created on its own.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * Envelope whose data slot holds a single DataEntity, not a list. BPCommentDetailListBody has the
 * same result/code/data shape but a list in that slot, so the two are not interchangeable even
 * though their nested types share a name.
 */
public class BPCommentDetailBody {

    /**
     * Both strings are stored exactly as set; nothing in this class reads or compares them. A
     * caller that needs to know whether the record is usable must test them itself.
     */
    private String result;
    private String code;
    /**
     * Stays null until setData is called, so getData().getPlaceName() throws NullPointerException
     * on an object that was never filled.
     */
    private DataEntity data;

    public void setResult(String result) {
        this.result = result;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Keeps the given reference rather than a copy, so later changes to that DataEntity are
     * visible through getData.
     */
    public void setData(DataEntity data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Flat record of 24 string fields and three lists. The count fields are not kept in step with
     * the list sizes: setting bpCommentInfo to a list of 3 entries leaves friendCommentCount
     * unchanged.
     */
    public static class DataEntity {

        /**
         * The scores, like every scalar here, are Strings, so callers must parse them before doing
         * arithmetic. Sorting the raw values goes wrong: "10".compareTo("9") is negative because
         * '1' sorts before '9', so a plain string sort puts a score of 10 below 9.
         */
        private String serviceSocre;
        private String liveSportsBackImg;
        private String placeScore;
        private String bpImgs;
        private String telphone;
        private String isSale;
        private String priceSocre;
        /**
         * location_x, location_y and locationXY are three independent fields. Setting one never
         * updates the others, so code that writes coordinates has to set whichever of them its
         * readers use.
         */
        private String location_y;
        private String star;
        private String user_id;
        private String locationXY;
        /**
         * checkInCount and recordCount are free-standing strings, not computed from bpCheckInfo or
         * any other list, and no setter checks that they hold digits.
         */
        private String checkInCount;
        private String isAuth;
        private String recordCount;
        private String authUserId;
        /**
         * businessSale is a plain String, separate from the businessSale_list list declared
         * further down. The two have distinct getters and setters, and writing one never affects
         * the other.
         */
        private String businessSale;
        private String ballType;
        private String location_x;
        private String bpCommentId;
        private String address;
        private String backImgCount;
        private String friendCommentCount;
        private String placeName;
        private String CRTDATE;
        /**
         * All three lists stay null until their setters run. A reader that iterates them must
         * therefore treat null separately from an empty list.
         */
        private List<BusinessSaleEntity> businessSale_list;
        private List<BpCheckInfoEntity> bpCheckInfo;
        private List<BpCommentInfoEntity> bpCommentInfo;

        public void setRecordCount(String recordCount) {
            this.recordCount = recordCount;
        }

        public void setAuthUserId(String authUserId) {
            this.authUserId = authUserId;
        }

        public void setIsSale(String isSale) {
            this.isSale = isSale;
        }

        public void setPriceSocre(String priceSocre) {
            this.priceSocre = priceSocre;
        }

        public void setBusinessSale(String businessSale) {
            this.businessSale = businessSale;
        }

        public void setBallType(String ballType) {
            this.ballType = ballType;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public void setBpCommentId(String bpCommentId) {
            this.bpCommentId = bpCommentId;
        }

        public void setTelphone(String telphone) {
            this.telphone = telphone;
        }

        public void setLocation_y(String location_y) {
            this.location_y = location_y;
        }

        public void setLocation_x(String location_x) {
            this.location_x = location_x;
        }

        public void setServiceSocre(String serviceSocre) {
            this.serviceSocre = serviceSocre;
        }

        public void setBpImgs(String bpImgs) {
            this.bpImgs = bpImgs;
        }

        public void setLiveSportsBackImg(String liveSportsBackImg) {
            this.liveSportsBackImg = liveSportsBackImg;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public void setBackImgCount(String backImgCount) {
            this.backImgCount = backImgCount;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setPlaceScore(String placeScore) {
            this.placeScore = placeScore;
        }

        public void setLocationXY(String locationXY) {
            this.locationXY = locationXY;
        }

        public void setCheckInCount(String checkInCount) {
            this.checkInCount = checkInCount;
        }

        public void setFriendCommentCount(String friendCommentCount) {
            this.friendCommentCount = friendCommentCount;
        }

        /**
         * Stores the caller's list object itself, so adding to or removing from that list
         * afterwards changes what getBpCheckInfo returns.
         */
        public void setBpCheckInfo(List<BpCheckInfoEntity> bpCheckInfo) {
            this.bpCheckInfo = bpCheckInfo;
        }

        public void setBpCommentInfo(List<BpCommentInfoEntity> bpCommentInfo) {
            this.bpCommentInfo = bpCommentInfo;
        }

        public String getRecordCount() {
            return recordCount;
        }

        public String getAuthUserId() {
            return authUserId;
        }

        public String getIsSale() {
            return isSale;
        }

        public String getPriceSocre() {
            return priceSocre;
        }

        public String getBusinessSale() {
            return businessSale;
        }

        public String getBallType() {
            return ballType;
        }

        public String getStar() {
            return star;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getBpCommentId() {
            return bpCommentId;
        }

        public String getTelphone() {
            return telphone;
        }

        public String getLocation_y() {
            return location_y;
        }

        public String getLocation_x() {
            return location_x;
        }

        public String getServiceSocre() {
            return serviceSocre;
        }

        public String getBpImgs() {
            return bpImgs;
        }

        public String getLiveSportsBackImg() {
            return liveSportsBackImg;
        }

        public String getAddress() {
            return address;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public String getBackImgCount() {
            return backImgCount;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getPlaceScore() {
            return placeScore;
        }

        public String getLocationXY() {
            return locationXY;
        }

        public String getCheckInCount() {
            return checkInCount;
        }

        public String getFriendCommentCount() {
            return friendCommentCount;
        }

        /**
         * Returns the stored list itself, or null if none was set. Mutating the result changes
         * this record's state.
         */
        public List<BpCheckInfoEntity> getBpCheckInfo() {
            return bpCheckInfo;
        }

        public List<BpCommentInfoEntity> getBpCommentInfo() {
            return bpCommentInfo;
        }

        /**
         * One element of businessSale_list with four strings. bpSaleCRTDATE is kept as text, so
         * ordering entries by it depends on the string format and not on a parsed date.
         */
        public static class BusinessSaleEntity {

            private String bpSaleNote;
            private String bpSaleImgs;
            private String bpSaleCRTDATE;
            private String bpcSaleId;

            public String getBpSaleCRTDATE() {
                return bpSaleCRTDATE;
            }

            public void setBpSaleCRTDATE(String bpSaleCRTDATE) {
                this.bpSaleCRTDATE = bpSaleCRTDATE;
            }

            public String getBpSaleImgs() {
                return bpSaleImgs;
            }

            public void setBpSaleImgs(String bpSaleImgs) {
                this.bpSaleImgs = bpSaleImgs;
            }

            public String getBpSaleNote() {
                return bpSaleNote;
            }

            public void setBpSaleNote(String bpSaleNote) {
                this.bpSaleNote = bpSaleNote;
            }

            public String getBpcSaleId() {
                return bpcSaleId;
            }

            public void setBpcSaleId(String bpcSaleId) {
                this.bpcSaleId = bpcSaleId;
            }
        }

        /**
         * Element type of bpCheckInfo, with 11 string fields. BpCommentInfoEntity repeats these
         * same 11 fields but shares no supertype or interface with this class. Code that handles
         * both must call each class's accessors separately, and a field added to one is not added
         * to the other.
         */
        public static class BpCheckInfoEntity {

            private String user_img;
            private String bpcId;
            private String user_nickname;
            private String bpNote;
            private String bpCRTDATE;
            private String userPraiseCup;
            private String bpImgs;
            private String user_id;
            private String bpCommentId;
            private String isVIP;
            /**
             * cupScoreString is stored as a string like every other field; nothing here relates it
             * to userPraiseCup or any score.
             */
            private String cupScoreString;

            public String getCupScoreString() {
                return cupScoreString;
            }

            public void setCupScoreString(String cupScoreString) {
                this.cupScoreString = cupScoreString;
            }

            public void setBpCRTDATE(String bpCRTDATE) {
                this.bpCRTDATE = bpCRTDATE;
            }

            public void setBpImgs(String bpImgs) {
                this.bpImgs = bpImgs;
            }

            public void setUserPraiseCup(String userPraiseCup) {
                this.userPraiseCup = userPraiseCup;
            }

            public void setBpcId(String bpcId) {
                this.bpcId = bpcId;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public void setUser_nickname(String user_nickname) {
                this.user_nickname = user_nickname;
            }

            public void setBpNote(String bpNote) {
                this.bpNote = bpNote;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setBpCommentId(String bpCommentId) {
                this.bpCommentId = bpCommentId;
            }

            public void setIsVIP(String isVIP) {
                this.isVIP = isVIP;
            }

            public String getBpCRTDATE() {
                return bpCRTDATE;
            }

            public String getBpImgs() {
                return bpImgs;
            }

            public String getUserPraiseCup() {
                return userPraiseCup;
            }

            public String getBpcId() {
                return bpcId;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getUser_nickname() {
                return user_nickname;
            }

            public String getBpNote() {
                return bpNote;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getBpCommentId() {
                return bpCommentId;
            }

            public String getIsVIP() {
                return isVIP;
            }
        }

        /**
         * Element type of bpCommentInfo, with 15 fields: the 11 of BpCheckInfoEntity plus
         * sumScore, priceScore, serviceScore and placeScore. These are the same 15 names that
         * BPCommentDetailListBody.DataEntity declares, but nothing converts between the two
         * classes.
         */
        public static class BpCommentInfoEntity {

            private String user_img;
            private String bpcId;
            private String user_nickname;
            private String bpNote;
            private String bpCRTDATE;
            private String userPraiseCup;
            private String bpImgs;
            private String user_id;
            private String bpCommentId;
            private String isVIP;
            /**
             * sumScore is set independently of priceScore, serviceScore and placeScore. Nothing
             * computes or checks it against them, so it can disagree with their total.
             */
            private String sumScore;
            private String priceScore;
            private String serviceScore;
            private String cupScoreString;
            private String placeScore;

            public String getCupScoreString() {
                return cupScoreString;
            }

            public void setCupScoreString(String cupScoreString) {
                this.cupScoreString = cupScoreString;
            }

            public void setBpCRTDATE(String bpCRTDATE) {
                this.bpCRTDATE = bpCRTDATE;
            }

            public void setServiceScore(String serviceScore) {
                this.serviceScore = serviceScore;
            }

            public void setBpcId(String bpcId) {
                this.bpcId = bpcId;
            }

            public void setUser_nickname(String user_nickname) {
                this.user_nickname = user_nickname;
            }

            public void setBpCommentId(String bpCommentId) {
                this.bpCommentId = bpCommentId;
            }

            public void setBpImgs(String bpImgs) {
                this.bpImgs = bpImgs;
            }

            public void setUserPraiseCup(String userPraiseCup) {
                this.userPraiseCup = userPraiseCup;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public void setPriceScore(String priceScore) {
                this.priceScore = priceScore;
            }

            public void setSumScore(String sumScore) {
                this.sumScore = sumScore;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public void setBpNote(String bpNote) {
                this.bpNote = bpNote;
            }

            public void setPlaceScore(String placeScore) {
                this.placeScore = placeScore;
            }

            public void setIsVIP(String isVIP) {
                this.isVIP = isVIP;
            }

            public String getBpCRTDATE() {
                return bpCRTDATE;
            }

            public String getServiceScore() {
                return serviceScore;
            }

            public String getBpcId() {
                return bpcId;
            }

            public String getUser_nickname() {
                return user_nickname;
            }

            public String getBpCommentId() {
                return bpCommentId;
            }

            public String getBpImgs() {
                return bpImgs;
            }

            public String getUserPraiseCup() {
                return userPraiseCup;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getPriceScore() {
                return priceScore;
            }

            public String getSumScore() {
                return sumScore;
            }

            public String getUser_id() {
                return user_id;
            }

            public String getBpNote() {
                return bpNote;
            }

            public String getPlaceScore() {
                return placeScore;
            }

            public String getIsVIP() {
                return isVIP;
            }
        }

        /**
         * This accessor pair belongs to DataEntity even though it sits after the nested classes.
         * Like the other list fields, it stores and returns the list reference unchanged.
         */
        public List<BusinessSaleEntity> getBusinessSale_list() {
            return businessSale_list;
        }

        public void setBusinessSale_list(List<BusinessSaleEntity> businessSale_list) {
            this.businessSale_list = businessSale_list;
        }
    }
}
