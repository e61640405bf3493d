package com.teltalia.circle.ballgamecircle.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 会员信息及价格
 */
public class VipInfoBody {
    String code;
    List<DataEntity> data;

    public String getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        String isVIP;
        String user_nickname;
        String over_date;//到期时间
        List<DataListEntity> data_list;//价格档位

        public String getIsVIP() {
            return isVIP;
        }

        public String getUser_nickname() {
            return user_nickname;
        }

        public String getOver_date() {
            return over_date;
        }

        public List<DataListEntity> getData_list() {
            return data_list;
        }

        public static class DataListEntity {
            int type;
            @SerializedName("new")
            String newX;//现价
            String old;//原价

            public int getType() {
                return type;
            }

            public String getNewX() {
                return newX;
            }

            public String getOld() {
                return old;
            }
        }
    }
}
