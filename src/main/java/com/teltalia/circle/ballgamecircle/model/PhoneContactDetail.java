/*
 * Carries one phone-book contact's name, portrait and number for display. It also holds an account
 * status, a title flag and a phone_id, all set after construction. setPortrait can replace the
 * portrait later.
 */
package com.teltalia.circle.ballgamecircle.model;

public class PhoneContactDetail {

    int accountStatus;//账号状态(0:待关注，1：单方关注，2：单方申请好友，3：单方好友，4：双方好友，5：其中一方删除好友,取关)
    /**
     * Marks a title row rather than a real contact; it stays false unless setTitle changes it.
     */
    boolean title ;//是否是title

    String name ;
    String portrait ;
    String phoneNum ;

    String phone_id;


    /**
     * accountStatus starts at 0 and title at false until their setters run; phone_id is meant to
     * come from setPhone_id.
     */
    public PhoneContactDetail(String _name , String _portrait , String _phoneNum){
        name = _name;
        portrait = _portrait;
        phoneNum = _phoneNum;
        phone_id = phone_id;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setPortrait(String url){
        portrait = url;
    }

    public void setPhone_id(String phone_id) {
        this.phone_id = phone_id;
    }

    public String getPhone_id() {
        return phone_id;
    }

    public boolean isTitle() {
        return title;
    }

    public void setTitle(boolean title) {
        this.title = title;
    }
}
