package com.teltalia.circle.ballgamecircle.rest.model.function;

/**
 * 现场操作的通用结果
 */
public class LiveSportsCommonResult {
    private String code;

    public String getCode() {
        return code;
    }
}
