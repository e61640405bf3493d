package com.teltalia.circle.ballgamecircle.rest.model;

import com.teltalia.circle.ballgamecircle.model.dao.EGifController;

import java.util.List;

/**
 * gif表情列表
 */
public class EmojiInfoBody {
    String code;
    List<EGifController> data;

    public String getCode() {
        return code;
    }

    public List<EGifController> getData() {
        return data;
    }
}
