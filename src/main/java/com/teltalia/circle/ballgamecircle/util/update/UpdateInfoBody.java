/*
 * Holds a version-check response: a code, plus a nested DataEntity with the Android version name,
 * package URL, a name and the update text. Both classes expose only getters.
 */
package com.teltalia.circle.ballgamecircle.util.update;

/**
 * 最新版本信息
 */
public class UpdateInfoBody {
    private String code;
    private DataEntity data;

    public String getCode() {
        return code;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String android_name;//版本名
        private String android_url;//安装包地址
        private String name;
        private String content;//更新内容

        public String getAndroid_name() {
            return android_name;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
