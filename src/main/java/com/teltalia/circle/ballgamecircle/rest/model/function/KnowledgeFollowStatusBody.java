package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 与达人的关注状态
 */
public class KnowledgeFollowStatusBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String user_img;
        private String nickname;
        private String user_ballFriendNum;
        private String isDistrubing;//"1"免打扰
        private String isConnect;//"1"已关注

        public String getUser_img() {
            return user_img;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_ballFriendNum() {
            return user_ballFriendNum;
        }

        public String getIsDistrubing() {
            return isDistrubing;
        }

        public String getIsConnect() {
            return isConnect;
        }
    }
}
