/*
 * Holds one parsed coach-detail response: a result string and a code string around a single coach
 * record. That record nests a list of the coach's courses and a list of result entries with
 * images. Values go in through the setters and come out through the getters unchanged, and no
 * method computes, checks or copies anything. The outer class and every nested class implement
 * Serializable, so the whole object graph can be written with Java serialization as long as the
 * lists put into it are serializable as well. All scalar fields are Strings and start out null.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.io.Serializable;
import java.util.List;

/**
 * 教练详情页
 */
public class CoachPlatformDetailBody implements Serializable {

    /**
     * result : 1
     * code : 200
     * data : {}
     */

    private String result;
    private String code;
    /**
     * A single object here, whereas the course and invitation responses hold a list. It is null
     * when the response carries no data or before setData is called.
     */
    private DataEntity data;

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

    public DataEntity getData() {
        return data;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    /**
     * Neither this class nor the outer one declares a serialVersionUID, so the JVM derives one
     * from each class's structure. Adding, removing or retyping a member changes that value, and
     * bytes serialized before the change then fail to load with InvalidClassException.
     */
    public static class DataEntity implements Serializable {
        /**
         * This field and studentCommentImgs sit ahead of the main field list. Where members are
         * declared has no effect on binding or serialization; only their names and types count.
         */
        private String user_FirstBall;

        public String getStudentCommentImgs() {
            return studentCommentImgs;
        }

        public void setStudentCommentImgs(String studentCommentImgs) {
            this.studentCommentImgs = studentCommentImgs;
        }

        private String studentCommentImgs;

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        /**
         * studentCount : 0
         * majorScore : 0
         * communicationScore : 0
         * onTimeScore : 0
         * ownResultImgs : -1
         * star : -1
         * user_nickname : -1
         * CRTDATE : -1
         * ball_type : -1
         * user_age : -1
         * coachNote : -1
         * averagePrice : -1
         * coachId : -1
         * user_img : -1
         * sumScore : 0
         * user_id : -1
         * user_sex : -1
         * coachSourceInfo : [{"CRTDATE":"-1","coachSourceId":"-1","csImg":"-1","csImgs":"-1","csLocaionXY":"-1","csName":"-1","csNewPrice":"-1","csOldPrice":"-1","csServiceAddress":"-1","csServiceTime":"-1","csStatus":"-1","csText":"-1","payCount":"10","user_id":"-1"}]
         * ownResultImgs_list : [{"CRTDATE":"-1","coachId":"-1","imgs":"-1","ownResultId":"-1","text":"身形月成夜明前","user_id":"-1"}]
         * isAuth : 状态（1的话就是认证，其他都是未认证）
         */

        private String studentCount;
        private String majorScore;
        private String communicationScore;
        private String onTimeScore;
        /**
         * A plain String, distinct from the ownResultImgs_list field below. Each is filled from
         * its own key, so setting one never fills the other.
         */
        private String ownResultImgs;
        private String star;
        private String user_nickname;
        private String CRTDATE;
        private String ball_type;
        private String user_age;
        private String coachNote;
        private String averagePrice;
        private String coachId;
        private String user_img;
        /**
         * The scores majorScore, communicationScore, onTimeScore and sumScore are Strings. Any
         * calculation needs parsing first. Double.parseDouble throws NumberFormatException on
         * non-numeric text and NullPointerException on null, so guard each value.
         */
        private String sumScore;
        private String user_id;
        private String user_sex;
        /**
         * Compare this with a literal on the left, as in "x".equals(getIsAuth()). That form stays
         * null-safe when the key is missing, while calling equals on the field itself would throw
         * NullPointerException.
         */
        private String isAuth;
        /**
         * Each element carries the course fields of CoachPlatformCourseBody.DataEntity except
         * end_Time and student_count. The two types are separate, so moving a record from one to
         * the other means copying its fields one by one.
         */
        private List<CoachSourceInfoEntity> coachSourceInfo;
        /**
         * Null when the key is absent. The getter hands back this same list, so code that edits it
         * changes what every later reader of this record sees.
         */
        private List<OwnResultImgsEntity> ownResultImgs_list;

        public String getCRTDATE() {
            return CRTDATE;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public String getBall_type() {
            return ball_type;
        }

        public void setBall_type(String ball_type) {
            this.ball_type = ball_type;
        }

        public String getUser_age() {
            return user_age;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
        }

        public String getCoachNote() {
            return coachNote;
        }

        public void setCoachNote(String coachNote) {
            this.coachNote = coachNote;
        }

        public String getAveragePrice() {
            return averagePrice;
        }

        public void setAveragePrice(String averagePrice) {
            this.averagePrice = averagePrice;
        }

        public String getCoachId() {
            return coachId;
        }

        public void setCoachId(String coachId) {
            this.coachId = coachId;
        }

        public String getUser_img() {
            return user_img;
        }

        public void setUser_img(String user_img) {
            this.user_img = user_img;
        }

        public String getSumScore() {
            return sumScore;
        }

        public void setSumScore(String sumScore) {
            this.sumScore = sumScore;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }

        public String getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(String studentCount) {
            this.studentCount = studentCount;
        }

        public String getMajorScore() {
            return majorScore;
        }

        public void setMajorScore(String majorScore) {
            this.majorScore = majorScore;
        }

        public String getCommunicationScore() {
            return communicationScore;
        }

        public void setCommunicationScore(String communicationScore) {
            this.communicationScore = communicationScore;
        }

        public String getOnTimeScore() {
            return onTimeScore;
        }

        public void setOnTimeScore(String onTimeScore) {
            this.onTimeScore = onTimeScore;
        }

        public String getOwnResultImgs() {
            return ownResultImgs;
        }

        public void setOwnResultImgs(String ownResultImgs) {
            this.ownResultImgs = ownResultImgs;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        /**
         * Returns the stored reference directly, with no copy and no null check.
         */
        public List<CoachSourceInfoEntity> getCoachSourceInfo() {
            return coachSourceInfo;
        }

        public List<OwnResultImgsEntity> getOwnResultImgs_list() {
            return ownResultImgs_list;
        }

        /**
         * Stores the caller's list by reference. For Java serialization of this record to succeed,
         * the list implementation must be serializable, which java.util.ArrayList is.
         */
        public void setCoachSourceInfo(List<CoachSourceInfoEntity> coachSourceInfo) {
            this.coachSourceInfo = coachSourceInfo;
        }

        public void setOwnResultImgs_list(List<OwnResultImgsEntity> ownResultImgs_list) {
            this.ownResultImgs_list = ownResultImgs_list;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        /**
         * One course of the coach. It implements Serializable so that the coachSourceInfo list can
         * be written out together with its enclosing DataEntity.
         */
        public static class CoachSourceInfoEntity implements Serializable{
            /**
             * CRTDATE : -1
             * coachSourceId : -1
             * csImg : -1
             * csImgs : -1
             * csLocaionXY : -1
             * csName : -1
             * csNewPrice : -1
             * csOldPrice : -1
             * csServiceAddress : -1
             * csServiceTime : -1
             * csStatus : -1
             * csText : -1
             * payCount : 10
             * user_id : -1
             */

            private String CRTDATE;
            private String coachSourceId;
            private String csImg;
            private String csImgs;
            private String csLocaionXY;
            private String csName;
            private String csNewPrice;
            private String csOldPrice;
            private String csServiceAddress;
            private String csServiceTime;
            private String csStatus;
            private String csText;
            /**
             * A count kept as text, like every other value here. Check it for null and digits
             * before Integer.parseInt, which throws NumberFormatException otherwise.
             */
            private String payCount;
            private String user_id;

            public String getCsText() {
                return csText;
            }

            public void setCsText(String csText) {
                this.csText = csText;
            }

            public String getCsName() {
                return csName;
            }

            public void setCsName(String csName) {
                this.csName = csName;
            }

            public String getCsOldPrice() {
                return csOldPrice;
            }

            public void setCsOldPrice(String csOldPrice) {
                this.csOldPrice = csOldPrice;
            }

            public String getCsStatus() {
                return csStatus;
            }

            public void setCsStatus(String csStatus) {
                this.csStatus = csStatus;
            }

            public String getCsServiceTime() {
                return csServiceTime;
            }

            public void setCsServiceTime(String csServiceTime) {
                this.csServiceTime = csServiceTime;
            }

            public String getCoachSourceId() {
                return coachSourceId;
            }

            public void setCoachSourceId(String coachSourceId) {
                this.coachSourceId = coachSourceId;
            }

            public String getCsServiceAddress() {
                return csServiceAddress;
            }

            public void setCsServiceAddress(String csServiceAddress) {
                this.csServiceAddress = csServiceAddress;
            }

            public String getCRTDATE() {
                return CRTDATE;
            }

            public void setCRTDATE(String CRTDATE) {
                this.CRTDATE = CRTDATE;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getPayCount() {
                return payCount;
            }

            public void setPayCount(String payCount) {
                this.payCount = payCount;
            }

            public String getCsNewPrice() {
                return csNewPrice;
            }

            public void setCsNewPrice(String csNewPrice) {
                this.csNewPrice = csNewPrice;
            }

            public String getCsLocaionXY() {
                return csLocaionXY;
            }

            public void setCsLocaionXY(String csLocaionXY) {
                this.csLocaionXY = csLocaionXY;
            }

            public String getCsImgs() {
                return csImgs;
            }

            public void setCsImgs(String csImgs) {
                this.csImgs = csImgs;
            }

            public String getCsImg() {
                return csImg;
            }

            public void setCsImg(String csImg) {
                this.csImg = csImg;
            }
        }

        /**
         * One result entry. Its imgs value is a single String, and this class does not split it
         * into separate images. The entry is Serializable so that ownResultImgs_list can be
         * serialized along with its record.
         */
        public static class OwnResultImgsEntity implements Serializable {
            /**
             * CRTDATE : -1
             * coachId : -1
             * imgs : -1
             * ownResultId : -1
             * text : 身形月成夜明前
             * user_id : -1
             */

            private String CRTDATE;
            /**
             * Matching this against DataEntity.getCoachId() is a String comparison and needs
             * equals. == tests identity and can be false for equal text.
             */
            private String coachId;
            private String imgs;
            private String ownResultId;
            private String text;
            private String user_id;

            public String getCRTDATE() {
                return CRTDATE;
            }

            public void setCRTDATE(String CRTDATE) {
                this.CRTDATE = CRTDATE;
            }

            public String getCoachId() {
                return coachId;
            }

            public void setCoachId(String coachId) {
                this.coachId = coachId;
            }

            public String getImgs() {
                return imgs;
            }

            public void setImgs(String imgs) {
                this.imgs = imgs;
            }

            public String getOwnResultId() {
                return ownResultId;
            }

            public void setOwnResultId(String ownResultId) {
                this.ownResultId = ownResultId;
            }

            public String getText() {
                return text;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
