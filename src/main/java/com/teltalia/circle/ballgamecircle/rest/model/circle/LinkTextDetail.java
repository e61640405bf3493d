/*
 * Plain link preview record with a title, image URL, text and page URL, each with a getter and
 * setter.
 */
package com.teltalia.circle.ballgamecircle.rest.model.circle;

public class LinkTextDetail {

    private String info_title;
    private String img_url;
    private String info_text;
    private String page_url;

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getInfo_text() {
        return info_text;
    }

    public void setInfo_text(String info_text) {
        this.info_text = info_text;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    /**
     * Builds a debug string with each field in single quotes; a null field prints as the word
     * null, for example info_title='null'.
     */
    @Override
    public String toString() {
        return "LinkTextDetail{" +
                "info_title='" + info_title + '\'' +
                ", img_url='" + img_url + '\'' +
                ", info_text='" + info_text + '\'' +
                ", page_url='" + page_url + '\'' +
                '}';
    }
}
