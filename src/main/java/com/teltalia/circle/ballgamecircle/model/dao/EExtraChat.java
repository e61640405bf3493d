/*
 * Plain data holder for one group-management notification row, stored by EExtraChatDao in the
 * EEXTRA_CHAT table with one column per field in declaration order. Every field is a nullable
 * wrapper or String except applyPermited, which is a primitive boolean.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

/**
 * 群管理通知：入群申请(13)、群主变更(31)
 */
public class EExtraChat {
    /**
     * Null until inserted; EExtraChatDao.updateKeyAfterInsert then sets it to the assigned rowid.
     */
    private Long id;
    private Integer type;
    private String user_id;//申请人
    private String user_nickname;
    private String user_img;
    private String group_id;
    private String group_nickname;
    private String group_name;
    private String group_img;//群头像，逗号分隔
    private String text;//申请附言
    /**
     * Primitive, so it defaults to false in a new object and can never be null. The DAO always
     * writes it as 1 or 0 into a NOT NULL column.
     */
    private boolean applyPermited;//本地记录：已同意申请
    private Integer read_status;//1为未读
    private String self_uid;
    /**
     * Boxed Long, so an unset value stays null and is stored as NULL rather than 0.
     */
    private Long local_send_time;

    /**
     * Leaves every field null except applyPermited, which starts as false.
     */
    public EExtraChat() {
    }

    /**
     * Arguments follow the column order in which EExtraChatDao.readEntity passes them. Many
     * neighbouring parameters share a type, so swapping two still compiles but stores values in
     * the wrong fields.
     */
    public EExtraChat(Long id, Integer type, String user_id, String user_nickname, String user_img, String group_id, String group_nickname, String group_name, String group_img, String text, boolean applyPermited, Integer read_status, String self_uid, Long local_send_time) {
        this.id = id;
        this.type = type;
        this.user_id = user_id;
        this.user_nickname = user_nickname;
        this.user_img = user_img;
        this.group_id = group_id;
        this.group_nickname = group_nickname;
        this.group_name = group_name;
        this.group_img = group_img;
        this.text = text;
        this.applyPermited = applyPermited;
        this.read_status = read_status;
        this.self_uid = self_uid;
        this.local_send_time = local_send_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_nickname() {
        return group_nickname;
    }

    public void setGroup_nickname(String group_nickname) {
        this.group_nickname = group_nickname;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_img() {
        return group_img;
    }

    public void setGroup_img(String group_img) {
        this.group_img = group_img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * The boolean getter is named isApplyPermited rather than get..., and it is what EExtraChatDao
     * calls when binding parameter 11.
     */
    public boolean isApplyPermited() {
        return applyPermited;
    }

    public void setApplyPermited(boolean applyPermited) {
        this.applyPermited = applyPermited;
    }

    public Integer getRead_status() {
        return read_status;
    }

    public void setRead_status(Integer read_status) {
        this.read_status = read_status;
    }

    public String getSelf_uid() {
        return self_uid;
    }

    public void setSelf_uid(String self_uid) {
        this.self_uid = self_uid;
    }

    public Long getLocal_send_time() {
        return local_send_time;
    }

    public void setLocal_send_time(Long local_send_time) {
        this.local_send_time = local_send_time;
    }
}
