/*
 * Holds one collected item: its id, url, title, image and date, the owning user's id, avatar and
 * nickname, and a type string that getViewType maps to a layout index. Besides collect_id and
 * set_id, only the three int fields have setters.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class CollectionDetail{

    /**
     * Image size and text toggle state start at 0 until a caller sets them.
     */
    int imgWidth = 0;
    int imgHeight = 0;
    int textToggleStatus = 0;

    String set_id;
    String collect_id,url,title,img,date;
    String user_id;
    String user_img;
    String user_nickname;
    String type;

    public String getCollect_id() {
        return collect_id;
    }

    public void setCollect_id(String collect_id) {
        this.collect_id = collect_id;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public int getTextToggleStatus() {
        return textToggleStatus;
    }

    public void setTextToggleStatus(int textToggleStatus) {
        this.textToggleStatus = textToggleStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getImg() {
        return img;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getSet_id() {
        return set_id;
    }

    public void setSet_id(String set_id) {
        this.set_id = set_id;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    // type "3" or "1" uses the second layout
    public int getViewType(){
        // The constant sits on the left, so a null type falls through to 0; any other value, such
        // as "2", also yields 0.
        if ("3".equals(type) || "1".equals(type))
            return 1;
        return 0;
    }
}
