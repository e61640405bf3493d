/*
 * Response wrapper holding a code string and one chat setting record, both read-only.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class SingleChatSettingRespBody {
    String code;
    SingleChatSettingDetail data;

    public String getCode() {
        return code;
    }

    public SingleChatSettingDetail getData() {
        return data;
    }
}
