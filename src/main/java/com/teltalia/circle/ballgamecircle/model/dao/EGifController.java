/*
 * Record of one gif entry's metadata: a Long id plus date, source type, json url, gif path kind,
 * display name and w_id, all strings. inflateData copies every field except id from another
 * record, so an existing object keeps its identity while taking on new values.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 这是gif是否修改的记录表
 *
 */
public class EGifController {
    private Long id;
    /**
     * Stored as a plain string; nothing here parses or compares it.
     */
    private String date;
    /**
     * 版本类型 assets raw  online
     */
    private String type;
    /**
     * json文件类型
     */
    private String english_url;
    /**
     * gif String 文件路径  分为 ln  user
     */
    private String gif_type;
    /**
     * gif 名字 （中文）
     */
    private String chinese_name;

    private String w_id;

    public EGifController() {
    }

    /**
     * Sets only the id; every string field stays null.
     */
    public EGifController(Long id) {
        this.id = id;
    }

    /**
     * Stores all seven arguments as given, with no validation.
     */
    public EGifController(Long id, String date, String type, String english_url, String gif_type, String chinese_name, String w_id) {
        this.id = id;
        this.date = date;
        this.type = type;
        this.english_url = english_url;
        this.gif_type = gif_type;
        this.chinese_name = chinese_name;
        this.w_id = w_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnglish_url() {
        return english_url;
    }

    public void setEnglish_url(String english_url) {
        this.english_url = english_url;
    }

    public String getGif_type() {
        return gif_type;
    }

    public void setGif_type(String gif_type) {
        this.gif_type = gif_type;
    }

    public String getChinese_name() {
        return chinese_name;
    }

    public void setChinese_name(String chinese_name) {
        this.chinese_name = chinese_name;
    }

    public String getW_id() {
        return w_id;
    }

    public void setW_id(String w_id) {
        this.w_id = w_id;
    }

    /**
     * Copies all metadata but not id, so the target keeps its own key; a null argument throws
     * NullPointerException at the first getter call.
     */
    public void inflateData(EGifController result) {
        this.date = result.getDate();
        this.type = result.getType();
        this.english_url = result.getEnglish_url();
        this.gif_type = result.getGif_type();
        this.chinese_name = result.getChinese_name();
        this.w_id = result.getW_id();
    }

    @Override
    public String toString() {
        // Lists all seven fields, with the string values in single quotes.
        return "EGifController{" +
                "id=" + id +
                ", date='" + date + '\'' +
                ", type='" + type + '\'' +
                ", english_url='" + english_url + '\'' +
                ", gif_type='" + gif_type + '\'' +
                ", chinese_name='" + chinese_name + '\'' +
                ", w_id='" + w_id + '\'' +
                '}';
    }
}
