/*
 * Holds one emoji cell's name, image resource id and group. A cell can instead be turned into the
 * delete key through loadBackKey, which flags it and sets its group but leaves name and resid as
 * they were.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 使用GreenDao数据库框架，一个数据库实体
 * 聊天的表情数据库
 */
public class EEmoji {
    private String name;// 表情名
    private Integer resid;// 图片ID
    private Integer emoji_group;// 表情类型
    /**
     * Package-private, and only loadBackKey sets it to true; no method here resets it, so a
     * flagged instance stays the delete key.
     */
    boolean isBackKey = false;// 是否是删除按键(默认false)

    public EEmoji() {
    }

    public EEmoji(String name) {
        this.name = name;
    }

    public EEmoji(String name, Integer resid, Integer group) {
        this.name = name;
        this.resid = resid;
        this.emoji_group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getResid() {
        return resid;
    }

    public void setResid(Integer resid) {
        this.resid = resid;
    }

    public Integer getEmoji_group() {
        return emoji_group;
    }

    public void setEmoji_group(Integer emoji_group) {
        this.emoji_group = emoji_group;
    }

    @Override
    public String toString() {
        // The group value is printed under the label group, not emoji_group.
        return "EEmoji{" +
                "name='" + name + '\'' +
                ", resid=" + resid +
                ", group=" + emoji_group +
                ", isBackKey=" + isBackKey +
                '}';
    }

    /**
     * 加载删除按钮
     */
    public EEmoji loadBackKey(int group) {
        // Returns this, so a fresh instance can be flagged in one expression: new
        // EEmoji().loadBackKey(2) gives a delete key in group 2 with a null name and resid.
        isBackKey = true;
        emoji_group = group;
        return this;
    }

    public boolean isBackKey() {
        return isBackKey;
    }
}
