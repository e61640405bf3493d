/*
 * Holds one permission tag with its member list and a selection flag, plus a viewType code chosen
 * by five load methods. Each load method overwrites viewType and returns the same object, so one
 * can be chained after creation and the last call wins.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import java.util.List;

public class PermissionTag {

    /**
     * Values 0 to 4, one per load method in declaration order; the default 0 equals what
     * loadPublicPermission sets.
     */
    int viewType;

    String tag_id;
    String tag_name;
    String date;
    String user_id;
    String tag_type;
    List<UserDetail> tag_member;
    boolean isSelected;

    public String getTagId() {
        return tag_id;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getTagName() {
        return tag_name;
    }

    /**
     * Joins member nicknames with commas, so members A, B, C give "A,B,C" and an empty list gives
     * ""; leading empty nicknames are dropped because subname is still "" when the next one
     * arrives.
     */
    public String getSubname() {
        String subname = "";
        for (UserDetail detail : tag_member) {
            if ("".equals(subname)) {
                subname = detail.getUserNickname();
            } else {
                subname = subname + "," + detail.getUserNickname();
            }
        }
        return subname;
    }

    public List<UserDetail> getTagMembers() {
        return tag_member;
    }

    public PermissionTag loadPublicPermission() {
        viewType = 0;
        return this;
    }

    public PermissionTag loadOnWithPermission() {
        viewType = 1;
        return this;
    }

    public PermissionTag loadOffWithPermission() {
        viewType = 2;
        return this;
    }

    public PermissionTag loadSubPermission() {
        viewType = 3;
        return this;
    }

    public PermissionTag loadTagEdit() {
        viewType = 4;
        return this;
    }

    public int getViewType() {
        return viewType;
    }
}
