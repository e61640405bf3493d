/*
 * Carries an envelope of result and code strings whose data slot is a list of DataEntity rows.
 * Each row holds 19 string fields describing one entry, with identifiers, ratings, counts,
 * location text and user details. No type declares a constructor, so every field is null until its
 * setter runs. No method parses, checks or combines values, and each getter returns exactly what
 * was stored.
 */
package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

public class CoachPlatformBody {

    private String result;
    private String code;
    /**
     * The list reference is kept as given, with no copy. Null here means it was never set, as
     * opposed to an empty list.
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

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    /**
     * Distinct from the other DataEntity classes in this package, despite the shared simple name.
     * Refer to it as CoachPlatformBody.DataEntity when more than one is in scope.
     */
    public static class DataEntity {
        private String CRTDATE;
        /**
         * averagePrice, star, sumScore and studentCount are all strings. Comparing them raw
         * misorders numbers, for example "100" sorts before "20", so callers must parse them
         * before sorting or arithmetic.
         */
        private String averagePrice;
        private String ball_type;
        private String black_heart;
        /**
         * coachId and user_id are separate fields with separate setters. Nothing here requires
         * them to refer to the same entry or keeps them in step.
         */
        private String coachId;
        private String isAuth;
        private String last_set_area;
        /**
         * location_distance is stored as text alongside user_location and last_set_area. No method
         * derives one from another.
         */
        private String location_distance;
        private String red_heart;
        private String star;
        private String studentCount;
        private String sumScore;
        private String user_FirstBall;
        private String user_age;
        private String user_id;
        private String user_img;
        private String user_location;
        private String user_nickname;
        private String user_sex;

        public String getCRTDATE() {
            return CRTDATE;
        }

        public void setCRTDATE(String CRTDATE) {
            this.CRTDATE = CRTDATE;
        }

        public String getAveragePrice() {
            return averagePrice;
        }

        public void setAveragePrice(String averagePrice) {
            this.averagePrice = averagePrice;
        }

        public String getBall_type() {
            return ball_type;
        }

        public void setBall_type(String ball_type) {
            this.ball_type = ball_type;
        }

        public String getBlack_heart() {
            return black_heart;
        }

        public void setBlack_heart(String black_heart) {
            this.black_heart = black_heart;
        }

        public String getCoachId() {
            return coachId;
        }

        public void setCoachId(String coachId) {
            this.coachId = coachId;
        }

        public String getIsAuth() {
            return isAuth;
        }

        public void setIsAuth(String isAuth) {
            this.isAuth = isAuth;
        }

        public String getLast_set_area() {
            return last_set_area;
        }

        public void setLast_set_area(String last_set_area) {
            this.last_set_area = last_set_area;
        }

        public String getLocation_distance() {
            return location_distance;
        }

        public void setLocation_distance(String location_distance) {
            this.location_distance = location_distance;
        }

        public String getRed_heart() {
            return red_heart;
        }

        public void setRed_heart(String red_heart) {
            this.red_heart = red_heart;
        }

        public String getStar() {
            return star;
        }

        public void setStar(String star) {
            this.star = star;
        }

        public String getStudentCount() {
            return studentCount;
        }

        public void setStudentCount(String studentCount) {
            this.studentCount = studentCount;
        }

        public String getSumScore() {
            return sumScore;
        }

        public void setSumScore(String sumScore) {
            this.sumScore = sumScore;
        }

        public String getUser_FirstBall() {
            return user_FirstBall;
        }

        public void setUser_FirstBall(String user_FirstBall) {
            this.user_FirstBall = user_FirstBall;
        }

        public String getUser_age() {
            return user_age;
        }

        public void setUser_age(String user_age) {
            this.user_age = user_age;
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

        public String getUser_location() {
            return user_location;
        }

        public void setUser_location(String user_location) {
            this.user_location = user_location;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public void setUser_nickname(String user_nickname) {
            this.user_nickname = user_nickname;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            this.user_sex = user_sex;
        }
    }
}
