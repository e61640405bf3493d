/*
 * Holds one circle's data: group id, name, background image, leader id, ball type, creation date,
 * images, intro and status fields, plus per-viewer extras the main constructor does not set,
 * namely a display type, a member list, a do-not-disturb flag and the user's name in the group.
 * The setGroup* and setUserNameInGroup methods write the same fields as the plain setters but
 * return this, so calls can be chained, and copyData pulls the editable subset from another
 * instance.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;

import java.util.List;

/**
 *  圈子
 *
 */
public class ECircle {

    /**
     * 0 by default; loadLoadingItem switches it to 1, and nothing in this class sets it back.
     */
    int viewType = 0;
    /**
     * Returned by getGroupMemberList; no method in this class assigns it, so it stays null unless
     * set directly from within the package.
     */
    List<UserDetail> g_memberInfoList;

    /**
     * Read through getIsDisturbing, where null counts as "1".
     */
    String isDisturbing;
    String userName;

    public ECircle() {
    }

    public ECircle(Long id) {
        this.id = id;
    }

    /**
     * Sets only the stored group fields; viewType, isDisturbing, userName and the member list keep
     * their defaults.
     */
    public ECircle(Long id, String g_id, String g_name, String g_backimg, String leader_id, String g_ballType, String CRTDATE, String g_imgs, String g_intro, String is_status, String g_status, String other_name) {
        this.id = id;
        this.g_id = g_id;
        this.g_name = g_name;
        this.g_backimg = g_backimg;
        this.leader_id = leader_id;
        this.g_ballType = g_ballType;
        this.CRTDATE = CRTDATE;
        this.g_imgs = g_imgs;
        this.g_intro = g_intro;
        this.is_status = is_status;
        this.g_status = g_status;
        this.other_name = other_name;
    }

    private Long id;
    private String g_id;
    private String g_name;
    private String g_backimg;
    private String leader_id;
    private String g_ballType;
    private String CRTDATE;
    private String g_imgs;
    private String g_intro;
    private String is_status;
    private String g_status;
    private String other_name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getG_id() {
        return g_id;
    }

    public void setG_id(String g_id) {
        this.g_id = g_id;
    }

    public String getG_name() {
        return g_name;
    }

    public void setG_name(String g_name) {
        this.g_name = g_name;
    }

    public String getG_backimg() {
        return g_backimg;
    }

    public void setG_backimg(String g_backimg) {
        this.g_backimg = g_backimg;
    }

    public String getLeader_id() {
        return leader_id;
    }

    public void setLeader_id(String leader_id) {
        this.leader_id = leader_id;
    }

    public String getG_ballType() {
        return g_ballType;
    }

    public void setG_ballType(String g_ballType) {
        this.g_ballType = g_ballType;
    }

    public String getCRTDATE() {
        return CRTDATE;
    }

    public void setCRTDATE(String CRTDATE) {
        this.CRTDATE = CRTDATE;
    }

    public String getG_imgs() {
        return g_imgs;
    }

    public void setG_imgs(String g_imgs) {
        this.g_imgs = g_imgs;
    }

    public String getG_intro() {
        return g_intro;
    }

    public void setG_intro(String g_intro) {
        this.g_intro = g_intro;
    }

    public String getIs_status() {
        return is_status;
    }

    public void setIs_status(String is_status) {
        this.is_status = is_status;
    }

    public String getG_status() {
        return g_status;
    }

    public void setG_status(String g_status) {
        this.g_status = g_status;
    }

    public String getOther_name() {
        return other_name;
    }

    public void setOther_name(String other_name) {
        this.other_name = other_name;
    }

    /**
     * Marks this instance with viewType 1 and returns it, so it can be added inline to a list as a
     * distinct entry type.
     */
    public ECircle loadLoadingItem() {
        viewType = 1;
        return this;
    }

    public int getViewType() {
        return viewType;
    }

    public List<UserDetail> getGroupMemberList() {
        return g_memberInfoList;
    }

    /**
     * True for "1" and for an unset flag; any other value, including "0" or "", gives false.
     */
    public boolean isDisturbingOn() {
        return "1".equals(getIsDisturbing());
    }

    public String getIsDisturbing() {
        return isDisturbing == null ? "1" : isDisturbing;
    }

    public ECircle setIsDisturbing(String isDisturbing) {
        this.isDisturbing = isDisturbing;
        return this;
    }

    public ECircle setGroupName(String groupName) {
        this.g_name = groupName;
        return this;
    }

    public ECircle setGroupBg(String groupBg) {
        this.g_backimg = groupBg;
        return this;
    }

    public ECircle setGroupIntro(String groupIntro) {
        this.g_intro = groupIntro;
        return this;
    }

    public String getUserNameInGroup() {
        return userName;
    }

    public ECircle setUserNameInGroup(String userName) {
        this.userName = userName;
        return this;
    }

    /**
     * Copies only name, intro, disturb flag, user name and background image from group, leaving
     * ids, leader, status and member list alone. isDisturbing is copied raw, so a null source
     * makes this one read as "1" too; a null group throws NullPointerException.
     */
    public ECircle copyData(ECircle group) {
        this.g_name = group.g_name;
        this.g_intro = group.g_intro;
        this.isDisturbing = group.isDisturbing;
        this.userName = group.userName;
        this.g_backimg = group.g_backimg;
        return this;
    }
}
