/*
 * Gson payload for a QR code, pairing a type with an info value; type can only be set and info
 * read or set, and both fields are marked @Expose.
 */
package com.teltalia.circle.ballgamecircle.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 二维码内容：type 为 newFriend / joinGroup，info 为用户id / 群id
 */
public class QRInfoBody implements Serializable {

    @Expose
    String type;
    @Expose
    String info;

    public void setType(String type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
