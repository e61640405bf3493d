/*
 * Models the detail response for live sports entries: a result and a code string, plus a list of
 * DataEntity records, each carrying the entry's text fields and several nested lists of people
 * attached to it. The outer class and every nested class implement Serializable, so a whole
 * response can be written with Java object serialization. That succeeds only if the List objects
 * and their elements at run time are serializable as well. Data goes in through setters, or for
 * ApplyWinnerInfoEntity through its constructor, and comes out through getters that return the
 * stored references; nothing is computed, validated or copied.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.io.Serializable;
import java.util.List;

/**
 * 现场详情
 */
public class LiveSportsDetailInfo implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the shape of the class. Adding,
     * removing or retyping a field changes that value, and bytes written before the change then
     * fail to deserialize.
     */
    private String result;
    private String code;

    /**
     * Stored and returned as the same List reference; null until setData runs, and an empty list
     * stays empty.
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
     * One detail record. As a static nested class it holds no reference to an outer instance, so
     * writing it does not pull in a LiveSportsDetailInfo. Each of its list fields must hold
     * serializable objects at the time the record is written.
     */
    public static class DataEntity implements Serializable {
        private String liveSportsId;
        private String pushlisherSex;
        private String goalDescribe;
        private String pushlisherSign;
        private String invitaionCount;
        /**
         * isCheck, isCommentHeart and judgeState are flag-like values held as text, so any test on
         * them is a string comparison; no accepted values are defined in this class.
         */
        private String isCheck;
        private String endTime;
        private String publisherUserId;
        private String publisherName;
        private String liveSportsBackImg;
        private String liveSportsImgs;
        private String place;
        private String distance_xy;
        private String activityStartTime;
        private String isCommentHeart;
        private String CRTDATE;
        private String publisherIcon;
        private String liveSportsSubject;
        private String liveSportsJudge;
        private String averagePrice;
        private String address;
        private String payWay;
        private String judgeState;

        /**
         * applyWinnerInfo and watchInfo hold entries with the same five fields but of different
         * classes, so an element of one list cannot go into the other without building a new
         * object.
         */
        private List<ApplyWinnerInfoEntity> applyWinnerInfo;
        /**
         * LSPraiseCupInfo is a wildcard list: its elements come back as Object and the caller must
         * cast them. A cast to the wrong type fails with ClassCastException at the point of use.
         */
        private List<?> LSPraiseCupInfo;

        private List<WatchInfoEntity> watchInfo;
        /**
         * watchWinnerInfo holds plain strings, unlike watchInfo, so its entries carry no separate
         * nickname, image or id.
         */
        private List<String> watchWinnerInfo;

        /**
         * applyInfo entries carry only image, nickname and id, without the heart count and check
         * fields found in the other two entry types.
         */
        private List<ApplyInfoEntity> applyInfo;

        /**
         * Setters store their arguments as given, nulls included. List setters keep the caller's
         * own list, so later changes to that list show through the getters.
         */
        public void setLiveSportsId(String liveSportsId) {
            this.liveSportsId = liveSportsId;
        }

        public void setPushlisherSex(String pushlisherSex) {
            this.pushlisherSex = pushlisherSex;
        }

        public void setGoalDescribe(String goalDescribe) {
            this.goalDescribe = goalDescribe;
        }

        public void setPushlisherSign(String pushlisherSign) {
            this.pushlisherSign = pushlisherSign;
        }

        public void setInvitaionCount(String invitaionCount) {
            this.invitaionCount = invitaionCount;
        }

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setPublisherUserId(String publisherUserId) {
            this.publisherUserId = publisherUserId;
        }

        public void setPublisherName(String publisherName) {
            this.publisherName = publisherName;
        }

        public void setLiveSportsBackImg(String liveSportsBackImg) {
            this.liveSportsBackImg = liveSportsBackImg;
        }

        public void setLiveSportsImgs(String liveSportsImgs) {
            this.liveSportsImgs = liveSportsImgs;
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

        public void setIsCommentHeart(String isCommentHeart) {
            this.isCommentHeart = isCommentHeart;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public void setPublisherIcon(String publisherIcon) {
            this.publisherIcon = publisherIcon;
        }

        public void setLiveSportsSubject(String liveSportsSubject) {
            this.liveSportsSubject = liveSportsSubject;
        }

        public void setLiveSportsJudge(String liveSportsJudge) {
            this.liveSportsJudge = liveSportsJudge;
        }

        public void setAveragePrice(String averagePrice) {
            this.averagePrice = averagePrice;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setPayWay(String payWay) {
            this.payWay = payWay;
        }

        public void setJudgeState(String judgeState) {
            this.judgeState = judgeState;
        }

        public void setLSPraiseCupInfo(List<?> LSPraiseCupInfo) {
            this.LSPraiseCupInfo = LSPraiseCupInfo;
        }

        public void setApplyWinnerInfo(List<ApplyWinnerInfoEntity> applyWinnerInfo) {
            this.applyWinnerInfo = applyWinnerInfo;
        }

        public void setWatchInfo(List<WatchInfoEntity> watchInfo) {
            this.watchInfo = watchInfo;
        }

        public void setWatchWinnerInfo(List<String> watchWinnerInfo) {
            this.watchWinnerInfo = watchWinnerInfo;
        }

        public void setApplyInfo(List<ApplyInfoEntity> applyInfo) {
            this.applyInfo = applyInfo;
        }

        public String getLiveSportsId() {
            return liveSportsId;
        }

        public String getPushlisherSex() {
            return pushlisherSex;
        }

        public String getGoalDescribe() {
            return goalDescribe;
        }

        public String getPushlisherSign() {
            return pushlisherSign;
        }

        public String getInvitaionCount() {
            return invitaionCount;
        }

        public String getIsCheck() {
            return isCheck;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getPublisherUserId() {
            return publisherUserId;
        }

        public String getPublisherName() {
            return publisherName;
        }

        public String getLiveSportsBackImg() {
            return liveSportsBackImg;
        }

        public String getLiveSportsImgs() {
            return liveSportsImgs;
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

        public String getIsCommentHeart() {
            return isCommentHeart;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }

        public String getPublisherIcon() {
            return publisherIcon;
        }

        public String getLiveSportsSubject() {
            return liveSportsSubject;
        }

        public String getLiveSportsJudge() {
            return liveSportsJudge;
        }

        public String getAveragePrice() {
            return averagePrice;
        }

        public String getAddress() {
            return address;
        }

        public String getPayWay() {
            return payWay;
        }

        public String getJudgeState() {
            return judgeState;
        }

        public List<?> getLSPraiseCupInfo() {
            return LSPraiseCupInfo;
        }

        public List<ApplyWinnerInfoEntity> getApplyWinnerInfo() {
            return applyWinnerInfo;
        }

        public List<WatchInfoEntity> getWatchInfo() {
            return watchInfo;
        }

        public List<String> getWatchWinnerInfo() {
            return watchWinnerInfo;
        }

        public List<ApplyInfoEntity> getApplyInfo() {
            return applyInfo;
        }

        private String today_wincount;//今日被赢次数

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
         * today_heartcount here belongs to the record itself. Each entry in applyWinnerInfo and
         * watchInfo carries its own today_heartcount, and nothing keeps these values in step.
         */
        private String today_heartcount;//今日点赞次数

        /**
         * Entry type with a single five-argument constructor. Because a constructor is declared,
         * Java supplies no no-argument one, so creating an instance needs all five values in the
         * order image, nickname, id, heart count, check. Every field also has a setter for later
         * changes.
         */
        public static class ApplyWinnerInfoEntity implements Serializable {
            private String user_img;
            private String user_nickname;
            private String user_id;
            private String today_heartcount;
            private String is_check;

            /**
             * Assigns each argument to the field of the same name. All five parameters are
             * Strings, so passing them in a different order compiles and silently swaps the
             * values.
             */
            public ApplyWinnerInfoEntity(String user_img, String user_nickname, String user_id, String today_heartcount, String is_check) {
                this.user_img = user_img;
                this.user_nickname = user_nickname;
                this.user_id = user_id;
                this.today_heartcount = today_heartcount;
                this.is_check = is_check;
            }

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

            public String getToday_heartcount() {
                return today_heartcount;
            }

            public void setToday_heartcount(String today_heartcount) {
                this.today_heartcount = today_heartcount;
            }

            public String getIs_check() {
                return is_check;
            }

            public void setIs_check(String is_check) {
                this.is_check = is_check;
            }
        }

        /**
         * Has the same fields as ApplyWinnerInfoEntity but uses the implicit no-argument
         * constructor, so each value is filled through its setter and starts as null.
         */
        public static class WatchInfoEntity implements Serializable {
            private String user_img;
            private String user_nickname;
            private String user_id;

            private String today_heartcount;
            private String is_check;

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

            public String getToday_heartcount() {
                return today_heartcount;
            }

            public void setToday_heartcount(String today_heartcount) {
                this.today_heartcount = today_heartcount;
            }

            public String getIs_check() {
                return is_check;
            }

            public void setIs_check(String is_check) {
                this.is_check = is_check;
            }
        }

        /**
         * The smallest entry type: three text fields, each null until its setter runs.
         */
        public static class ApplyInfoEntity implements Serializable {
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
