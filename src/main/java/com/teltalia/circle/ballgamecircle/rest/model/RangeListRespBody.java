package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.R;

import java.util.List;

/**
 * 首页排行榜
 */
public class RangeListRespBody {
    String code;
    DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        String user_img;
        String user_nickname;
        List<RankListEntity> rank_list;

        public String getUser_img() {
            return user_img;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public List<RankListEntity> getRank_list() {
            return rank_list;
        }

        public static class RankListEntity {
            String user_id;
            String user_img;
            String user_position;//名次
            String user_FirstBall;//擅长球种 10~20

            private static final int[] RANGES = {R.drawable.personal_level1_icon,
                    R.drawable.personal_level2_icon, R.drawable.personal_level3_icon};
            private static final int[] BALLS = {R.drawable.ball_1, R.drawable.ball_2, R.drawable.ball_3,
                    R.drawable.ball_4, R.drawable.ball_5, R.drawable.ball_6, R.drawable.ball_7,
                    R.drawable.ball_8, R.drawable.ball_9, R.drawable.ball_10, R.drawable.ball_11};

            public String getUser_id() {
                return user_id;
            }

            public String getUser_img() {
                return user_img;
            }

            public String getUser_position() {
                return user_position;
            }

            /**
             * 前三名的奖杯图标，其余返回0（显示名次数字）
             */
            public int getUserRangeId() {
                try {
                    int position = Integer.parseInt(user_position);
                    return position >= 1 && position <= 3 ? RANGES[position - 1] : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }

            /**
             * 擅长球种的图标，没有则返回0
             */
            public int getCategoryId() {
                try {
                    int type = Integer.parseInt(user_FirstBall);
                    return type >= 10 && type <= 20 ? BALLS[type - 10] : 0;
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
    }
}
