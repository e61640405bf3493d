/*
 * Chat settings kept as two "1"/"0" strings and read as booleans by isDisturbingOn and isAheadOn.
 * Every setter, loadDefault and copyData return this for chaining; loadDefault sets both to "0",
 * so both checks read false.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class SingleChatSettingDetail {
    String isDisturbing;
    String isTop;

    public boolean isDisturbingOn(){
        return "1".equals(isDisturbing)?true:false;
    }

    public boolean isAheadOn(){
        return "1".equals(isTop)?true:false;
    }

    public String getIsDisturbing() {
        return isDisturbing;
    }

    public String getIsTop() {
        return isTop;
    }

    public SingleChatSettingDetail setIsDisturbing(String isDisturbing) {
        this.isDisturbing = isDisturbing;
        return this;
    }

    public SingleChatSettingDetail setIsTop(String isTop) {
        this.isTop = isTop;
        return this;
    }

    public SingleChatSettingDetail loadDefault() {
        this.isDisturbing = "0";
        this.isTop = "0";
        return this;
    }

    /**
     * Copies both field references from data, which must not be null.
     */
    public SingleChatSettingDetail copyData(SingleChatSettingDetail data) {
        this.isDisturbing = data.isDisturbing;
        this.isTop = data.isTop;
        return this;
    }
}
