/*
 * Holds one row of the ELOCAL_SETTING table as a mutable bean with a Long key, several string
 * settings and an Integer count, each of which may be null. ELocalSettingDao creates instances
 * with the nine-argument constructor when reading a cursor and reads the getters when binding an
 * insert or update. After an insert it calls setId with the new row id.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

public class ELocalSetting {
    /**
     * Primary key; while it is null, an insert lets SQLite assign the row id, which the DAO then
     * writes back here.
     */
    private Long id;
    private String uid;
    private String search_filter_option;    //筛选配置
    private String bp_comment_create_page;
    private String not_remind_version;      //不再提醒更新的版本号
    private String local_version;           //本地客户端的版本号
    private String chatid;                  //当前会话界面的chatid
    private String chat_bg;
    /**
     * Kept as Integer so a missing value stays null; the DAO stores it with bindLong and reads it
     * with getInt.
     */
    private Integer space_read_count;

    public ELocalSetting() {
    }

    public ELocalSetting(Long id) {
        this.id = id;
    }

    /**
     * Argument order is the column order the DAO reads, offset+0 for id through offset+8 for
     * space_read_count, so reordering these parameters would silently swap columns.
     */
    public ELocalSetting(Long id, String uid, String search_filter_option, String bp_comment_create_page,
                         String not_remind_version, String local_version, String chatid, String chat_bg, Integer space_read_count) {
        this.id = id;
        this.uid = uid;
        this.search_filter_option = search_filter_option;
        this.bp_comment_create_page = bp_comment_create_page;
        this.not_remind_version = not_remind_version;
        this.local_version = local_version;
        this.chatid = chatid;
        this.chat_bg = chat_bg;
        this.space_read_count = space_read_count;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSearch_filter_option() {
        return search_filter_option;
    }

    public void setSearch_filter_option(String search_filter_option) {
        this.search_filter_option = search_filter_option;
    }

    public String getBp_comment_create_page() {
        return bp_comment_create_page;
    }

    public void setBp_comment_create_page(String bp_comment_create_page) {
        this.bp_comment_create_page = bp_comment_create_page;
    }

    public String getNot_remind_version() {
        return not_remind_version;
    }

    public void setNot_remind_version(String not_remind_version) {
        this.not_remind_version = not_remind_version;
    }

    public String getLocal_version() {
        return local_version;
    }

    public void setLocal_version(String local_version) {
        this.local_version = local_version;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getChat_bg() {
        return chat_bg;
    }

    public void setChat_bg(String chat_bg) {
        this.chat_bg = chat_bg;
    }

    public Integer getSpace_read_count() {
        return space_read_count;
    }

    public void setSpace_read_count(Integer space_read_count) {
        this.space_read_count = space_read_count;
    }
}
