/*
 * Read-only entry for one phone: id, number, int status and user image, each exposed by a getter
 * with no setters.
 */
package com.teltalia.circle.ballgamecircle.rest.model;

public class PhoneStatusCheckDetail {
    String phone_id;
    String phone;
    int status;
    String user_img;

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public String getUser_img() {
        return user_img;
    }

    public String getPhone_id() {
        return phone_id;
    }
}
