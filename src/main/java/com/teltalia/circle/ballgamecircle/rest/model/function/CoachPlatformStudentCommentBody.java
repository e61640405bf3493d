/*
 * Holds one parsed page of student comments on a coach: a result string and a code string around
 * one data object. That object carries a page count, a flag field named isStudnet and the list of
 * comment records. Values pass through the setters and getters unchanged, with no checks or
 * copies. Every scalar is a String, so page numbers and scores need parsing before use, and any
 * field left unset stays null. Unlike the coach-detail types, none of these classes implements
 * Serializable.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 *
 * 教练详情页学员评论
 *
 */
public class CoachPlatformStudentCommentBody {

    private String result;
    private String code;
    /**
     * Null when the response has no data or before setData is called. Check it before a chained
     * call such as getData().getComment_list(), which would otherwise throw NullPointerException.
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

    public static class DataEntity {

        /**
         * Used exactly as spelled. If binding is by field name, it is filled only from a key with
         * this same spelling, so renaming it alone would leave it null.
         */
        private String isStudnet;
        /**
         * A String, so parse it before using it as a loop bound. Integer.parseInt(getPageCount())
         * throws NumberFormatException on null or non-numeric text.
         */
        private String pageCount;
        /**
         * May be null or empty, and both cases need handling. The getter returns this same list
         * object, so edits made through it are visible to every later reader.
         */
        private List<CommentListEntity> comment_list;

        public String getIsStudnet() {
            return isStudnet;
        }

        public void setIsStudnet(String isStudnet) {
            this.isStudnet = isStudnet;
        }

        public String getPageCount() {
            return pageCount;
        }

        public void setPageCount(String pageCount) {
            this.pageCount = pageCount;
        }

        public List<CommentListEntity> getComment_list() {
            return comment_list;
        }

        public void setComment_list(List<CommentListEntity> comment_list) {
            this.comment_list = comment_list;
        }

        /**
         * One comment, with its scores, images and the commenter's profile fields. commentUserId
         * and user_id are two separate fields, each filled from its own key, and nothing here
         * links one to the other.
         */
        public static class CommentListEntity {

            private String commentUserId;
            private String studentCommentId;
            private String studentCommentNote;
            private String studentCommentImgs;
            private String CRTDATE;
            /**
             * The scores are text. Parse them before averaging or sorting, because comparing
             * Strings orders by characters, which puts "10" before "9".
             */
            private String majorScore;
            private String communicationScore;
            private String onTimeScore;
            private String user_nickname;
            private String user_img;
            private String sumScore;
            private String user_id;
            private String cupScoreString;
            /**
             * A flag kept as text. Comparing it as "x".equals(getIsVIP()) makes a missing value
             * read as false instead of throwing.
             */
            private String isVIP;

            public String getCRTDATE() {
                return CRTDATE;
            }

            public void setCRTDATE(String CRTDATE) {
                this.CRTDATE = CRTDATE;
            }

            public String getCommentUserId() {
                return commentUserId;
            }

            public void setCommentUserId(String commentUserId) {
                this.commentUserId = commentUserId;
            }

            public String getCommunicationScore() {
                return communicationScore;
            }

            public void setCommunicationScore(String communicationScore) {
                this.communicationScore = communicationScore;
            }

            public String getMajorScore() {
                return majorScore;
            }

            public void setMajorScore(String majorScore) {
                this.majorScore = majorScore;
            }

            public String getOnTimeScore() {
                return onTimeScore;
            }

            public void setOnTimeScore(String onTimeScore) {
                this.onTimeScore = onTimeScore;
            }

            public String getStudentCommentId() {
                return studentCommentId;
            }

            public void setStudentCommentId(String studentCommentId) {
                this.studentCommentId = studentCommentId;
            }

            public String getStudentCommentImgs() {
                return studentCommentImgs;
            }

            public void setStudentCommentImgs(String studentCommentImgs) {
                this.studentCommentImgs = studentCommentImgs;
            }

            public String getStudentCommentNote() {
                return studentCommentNote;
            }

            public void setStudentCommentNote(String studentCommentNote) {
                this.studentCommentNote = studentCommentNote;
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

            public String getUser_img() {
                return user_img;
            }

            public void setUser_img(String user_img) {
                this.user_img = user_img;
            }

            public String getUser_nickname() {
                return user_nickname;
            }

            public void setUser_nickname(String user_nickname) {
                this.user_nickname = user_nickname;
            }

            public String getCupScoreString() {
                return cupScoreString;
            }

            public void setCupScoreString(String cupScoreString) {
                this.cupScoreString = cupScoreString;
            }

            public String getIsVIP() {
                return isVIP;
            }

            public void setIsVIP(String isVIP) {
                this.isVIP = isVIP;
            }
        }
    }
}
