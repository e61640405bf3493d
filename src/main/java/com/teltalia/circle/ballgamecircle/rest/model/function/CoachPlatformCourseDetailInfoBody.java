package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.io.Serializable;
import java.util.List;

/**
 * 教练课程详情
 */
public class CoachPlatformCourseDetailInfoBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {
        private String user_id;
        private String user_img;
        private String user_nickname;
        private String user_sex;
        private String isCheck;
        private String isHeart;
        private String today_wincount;
        private String today_heartcount;
        private String csName;
        private String csNewPrice;
        private String csOldPrice;
        private String csImgs;
        private String csText;
        private String csStatus;
        private String csServiceTime;
        private String end_Time;
        private String csServiceAddress;
        private String csLocaionXY;
        private String student_count;
        private String studnetCount;
        private String majorScore;
        private String communicationScore;
        private String onTimeScore;
        private List<WinnerListEntity> winner_list;
        private List<ApplyListEntity> apply_list;

        public String getUser_id() {
            return user_id;
        }

        public String getUser_img() {
            return user_img;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public String getIsCheck() {
            return isCheck;
        }

        public String getIsHeart() {
            return isHeart;
        }

        public String getToday_wincount() {
            return today_wincount;
        }

        public String getToday_heartcount() {
            return today_heartcount;
        }

        public String getCsName() {
            return csName;
        }

        public String getCsNewPrice() {
            return csNewPrice;
        }

        public String getCsOldPrice() {
            return csOldPrice;
        }

        public String getCsImgs() {
            return csImgs;
        }

        public String getCsText() {
            return csText;
        }

        public String getCsStatus() {
            return csStatus;
        }

        public String getCsServiceTime() {
            return csServiceTime;
        }

        public String getEnd_Time() {
            return end_Time;
        }

        public String getCsServiceAddress() {
            return csServiceAddress;
        }

        public String getCsLocaionXY() {
            return csLocaionXY;
        }

        public String getStudent_count() {
            return student_count;
        }

        public String getStudnetCount() {
            return studnetCount;
        }

        public String getMajorScore() {
            return majorScore;
        }

        public String getCommunicationScore() {
            return communicationScore;
        }

        public String getOnTimeScore() {
            return onTimeScore;
        }

        public List<WinnerListEntity> getWinner_list() {
            return winner_list;
        }

        public List<ApplyListEntity> getApply_list() {
            return apply_list;
        }

        public static class WinnerListEntity implements Serializable {
            private String user_id;
            private String user_img;
            private String today_heartcount;
            private String is_check;

            public String getUser_id() {
                return user_id;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getToday_heartcount() {
                return today_heartcount;
            }

            public String getIs_check() {
                return is_check;
            }
        }

        public static class ApplyListEntity implements Serializable {
            private String user_id;
            private String user_img;

            public String getUser_id() {
                return user_id;
            }

            public String getUser_img() {
                return user_img;
            }
        }
    }
}
