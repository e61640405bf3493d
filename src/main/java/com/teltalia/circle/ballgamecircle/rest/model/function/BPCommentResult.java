package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 球场点评操作的结果，data为提示信息
 */
public class BPCommentResult {
    private String code;
    private String data;

    public String getCode() {
        return code;
    }

    public String getData() {
        return data;
    }
}
