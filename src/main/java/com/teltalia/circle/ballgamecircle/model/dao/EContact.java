/*
 * Holds one address-book contact: user id, nickname, account, gender, portrait, phone, ball
 * preferences, social accounts, location, relationship status and VIP and coach flags. It can be
 * filled from a UserDetail through inflateDetail, and it supplies two keys for list display:
 * getSection gives an uppercase index letter taken from the pinyin of the nickname's first
 * character, and getComparator gives the nickname itself through ICompareable. Selection state and
 * member type are per-instance values that no constructor sets.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.text.TextUtils;

import com.teltalia.circle.ballgamecircle.model.ICompareable;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 *  本地通讯录联系人
 *
 */
public class EContact implements ICompareable {
    /**
     * Selection flag, false by default and changed only through setIsSelected.
     */
    boolean isSelected = false;
    /**
     * Member type set by loadAsMemberType; 0 until then.
     */
    int asMemberType = 0;

    public EContact() {
    }

    public EContact(Long id) {
        this.id = id;
    }

    /**
     * Does not set section, isSelected or asMemberType; section is computed lazily by getSection.
     */
    public EContact(Long id, String uid, String nickname, String ball_account, String gender, String portrait, String phone, String first_ball, String second_ball, String want_ball, String signature, String account_qq, String account_wechat, String location, String text, Integer ship_status, String isVIP, String isCoach) {
        this.id = id;
        this.uid = uid;
        this.nickname = nickname;
        this.ball_account = ball_account;
        this.gender = gender;
        this.portrait = portrait;
        this.phone = phone;
        this.first_ball = first_ball;
        this.second_ball = second_ball;
        this.want_ball = want_ball;
        this.signature = signature;
        this.account_qq = account_qq;
        this.account_wechat = account_wechat;
        this.location = location;
        this.text = text;
        this.ship_status = ship_status;
        this.isVIP = isVIP;
        this.isCoach = isCoach;
    }

    private Long id;
    private String uid;
    private String nickname;
    private String ball_account;
    private String gender;
    private String portrait;
    private String phone;
    private String first_ball;
    private String second_ball;
    private String want_ball;
    private String signature;
    private String account_qq;
    private String account_wechat;
    private String location;
    private String text;
    private Integer ship_status;
    private String isVIP;
    private String isCoach;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getBall_account() {
        return ball_account;
    }

    public void setBall_account(String ball_account) {
        this.ball_account = ball_account;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirst_ball() {
        return first_ball;
    }

    public void setFirst_ball(String first_ball) {
        this.first_ball = first_ball;
    }

    public String getSecond_ball() {
        return second_ball;
    }

    public void setSecond_ball(String second_ball) {
        this.second_ball = second_ball;
    }

    public String getWant_ball() {
        return want_ball;
    }

    public void setWant_ball(String want_ball) {
        this.want_ball = want_ball;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAccount_qq() {
        return account_qq;
    }

    public void setAccount_qq(String account_qq) {
        this.account_qq = account_qq;
    }

    public String getAccount_wechat() {
        return account_wechat;
    }

    public void setAccount_wechat(String account_wechat) {
        this.account_wechat = account_wechat;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getShip_status() {
        return ship_status;
    }

    public void setShip_status(Integer ship_status) {
        this.ship_status = ship_status;
    }

    public String getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(String isVIP) {
        this.isVIP = isVIP;
    }

    public String getIsCoach() {
        return isCoach;
    }

    public void setIsCoach(String isCoach) {
        this.isCoach = isCoach;
    }

    /**
     * Cached index letter, null until getSection first runs with a non-empty nickname; setNickname
     * and inflateDetail do not clear it, so a renamed contact keeps its first computed letter.
     */
    String section;
    public String getSection() {
        // A null or empty nickname returns "#" without caching, so a later non-empty nickname
        // still gets a real letter.
        if (TextUtils.isEmpty(nickname))
            return "#";
        else if (!TextUtils.isEmpty(section))
            return section;

        // 首次设置，从nickname中提取首字母
        String[] s = PinyinHelper.toHanyuPinyinStringArray(nickname.charAt(0));
        // pinyin4j returns null for characters that are not Chinese, so this branch handles a
        // Chinese first character: a reading such as "zhang1" gives "Z".
        if(s!=null && s.length>0){
            section = s[0].substring(0, 1).toUpperCase();
        }else{
            // Any other first character is uppercased directly: "bob" gives "B", while "9ball"
            // gives "9", not "#".
            section = nickname.substring(0, 1).toUpperCase();
        }
        return section;
    }

    @Override
    public String getComparator() {
        // Returns the raw nickname, not its pinyin, so ordering by this key need not follow the
        // letters from getSection; an empty nickname maps to "#" in both.
        return TextUtils.isEmpty(nickname) ? "#":nickname;
    }

    /**
     *  记录选中状态
     * @param selected
     */
    public void setIsSelected(boolean selected) {
        isSelected = selected;
    }
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Copies identity, profile and account fields from detail and returns this for chaining. The
     * phone field receives detail.getMd5Phone(), so after this call it holds that value rather
     * than whatever phone held before. id, signature, ship_status, isVIP, isCoach and the cached
     * section are left untouched; a null detail throws NullPointerException.
     */
    public EContact inflateDetail(UserDetail detail) {
        this.uid = detail.getUser_id();
        this.nickname = detail.getUserNickname();
        this.ball_account = detail.getUser_ballFriendNum();
        this.gender = detail.getUser_sex();
        this.portrait = detail.getUserImg();
        this.first_ball = detail.getUser_FirstBall();
        this.second_ball = detail.getUser_SecondBalls();
        this.want_ball = detail.getUser_WantBall();
        this.location = detail.getUser_location();

        this.account_qq = detail.getUser_qqNumber();
        this.account_wechat = detail.getUser_weixin();
        this.text = detail.getText();

        this.phone = detail.getMd5Phone();
        return this;
    }

    public int getAsMemberType() {
        return asMemberType;
    }

    /**
     * Returns this so the member type can be set in the same expression as a constructor or
     * inflateDetail call.
     */
    public EContact loadAsMemberType(int type) {
        this.asMemberType = type;
        return this;
    }

    @Override
    public String toString() {
        // Includes the cached section and the two UI values along with all stored fields.
        return "EContact{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ball_account='" + ball_account + '\'' +
                ", gender='" + gender + '\'' +
                ", portrait='" + portrait + '\'' +
                ", phone='" + phone + '\'' +
                ", first_ball='" + first_ball + '\'' +
                ", second_ball='" + second_ball + '\'' +
                ", want_ball='" + want_ball + '\'' +
                ", signature='" + signature + '\'' +
                ", account_qq='" + account_qq + '\'' +
                ", account_wechat='" + account_wechat + '\'' +
                ", location='" + location + '\'' +
                ", text='" + text + '\'' +
                ", ship_status=" + ship_status +
                ", isVIP='" + isVIP + '\'' +
                ", isCoach='" + isCoach + '\'' +
                ", section='" + section + '\'' +
                ", isSelected=" + isSelected +
                ", asMemberType=" + asMemberType +
                '}';
    }
}
