/*
 * Holds per-friend settings as string flags plus a nickname. The getters turn a null or empty flag
 * into "0", and the is* checks compare those strings, so an unset record reads as share open, show
 * open and not blacklisted. The update methods and loadData change fields in place and return this
 * for chaining.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

import android.text.TextUtils;

public class FriendsSettingDetail {
    String set_id,user_id;
    String isHeSeeMy,isMySeeHe,isBlacklist,date;
    String setNickname;
    String setIdAuthId;



    public FriendsSettingDetail updateNickname(String nickname){
        setNickname = nickname;
        return this;
    }

    public String getSetNickname() {
        return setNickname;
    }

    public FriendsSettingDetail updateBlackMark(String value){
        isBlacklist = value;
        return this;
    }

    public FriendsSettingDetail updateCircleShare(String value){
        isHeSeeMy = value;
        return this;
    }

    public FriendsSettingDetail updateCircleShow(String value){
        isMySeeHe = value;
        return this;
    }

    public boolean isCircleShareOpen(){
        return "0".equals(getCircleShare());
    }

    public boolean isCircleShowOpen(){
        return "0".equals(getCircleShow());
    }

    public boolean isMarkBlack(){
        return "1".equals(getBlackMark());
    }

    /**
     * Sets the three flags to "0", the same values the getters report for unset fields; the
     * nickname is left as it is.
     */
    public FriendsSettingDetail inflateDefault(){
        isHeSeeMy = "0";
        isMySeeHe = "0";
        isBlacklist = "0";
        return this;
    }

    public String getCircleShare() {
        return TextUtils.isEmpty(isHeSeeMy)?"0":isHeSeeMy;
    }

    public String getCircleShow() {
        return TextUtils.isEmpty(isMySeeHe)?"0":isMySeeHe;
    }

    public String getBlackMark(){
        return TextUtils.isEmpty(isBlacklist)?"0":isBlacklist;
    }

    /**
     * Copies only the three flags and the nickname, leaving the ids and the date untouched; a null
     * argument throws NullPointerException.
     */
    public FriendsSettingDetail loadData(FriendsSettingDetail data){
        isHeSeeMy = data.isHeSeeMy;
        isMySeeHe = data.isMySeeHe;
        isBlacklist = data.isBlacklist;
        setNickname = data.setNickname;
        return this;
    }
}
