package com.teltalia.circle.ballgamecircle.rest.model.function;

import java.util.List;

/**
 * 球场图片瀑布流
 */
public class BPCommentWaterFallResult {
    private String code;
    private List<DataEntity> data;

    public String getCode() {
        return code;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String img_url;

        public String getImg_url() {
            return img_url;
        }
    }
}
