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
    }
}
