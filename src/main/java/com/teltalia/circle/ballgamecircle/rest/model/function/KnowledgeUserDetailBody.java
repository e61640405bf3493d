package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * 用户的知识贴列表（发布/报名/参与）
 */
public class KnowledgeUserDetailBody {
    private String code;
    private List<DataEntity> data;

    public String getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String info_id;
        private String info_title;
        private String img_url;
        private String page_url;
        private String user_id;
        private String CRTDATE;

        public String getInfo_id() {
            return info_id;
        }

        public String getInfo_title() {
            return info_title;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getPage_url() {
            return page_url;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getCRTDATE() {
            return CRTDATE;
        }
    }
}
