/*
 * Holds one friend-related message from another user: the sender's id, avatar and nickname, the
 * message type and text, the receiving user's own id, and two Integer status codes. EFriendMsgDao
 * stores it with user_id as the primary key, so its table can hold at most one row per sending
 * user.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

public class EFriendMsg {

    /**
     * 消息来源用户ID
     */
    private String user_id;
    /**
     * 消息类型
     */
    private Integer type;
    /**
     * 消息
     */
    private String text;
    /**
     * 消息来源用户头像
     */
    private String user_img;
    /**
     * 消息来源用户昵称
     */
    private String user_nickname;
    /**
     * 自己的ID
     */
    private String self_uid;
    /**
     * 是否读过（0未读过）
     */
    private Integer read_status;
    /**
     * 是否同意添加好友（ 同意1 不同意-1 初始  0）
     */
    private Integer add_friend;

    /**
     * Leaves every field null.
     */
    public EFriendMsg() {
    }

    /**
     * Key-only constructor; every other field stays null, which the DAO writes as NULL columns.
     */
    public EFriendMsg(String user_id) {
        this.user_id = user_id;
    }

    /**
     * Parameter order matches the DAO's column offsets 0 to 7, which readEntity relies on when it
     * builds an instance from a cursor row.
     */
    public EFriendMsg(String user_id, Integer type, String text, String user_img, String user_nickname, String self_uid, Integer read_status, Integer add_friend) {
        this.user_id = user_id;
        this.type = type;
        this.text = text;
        this.user_img = user_img;
        this.user_nickname = user_nickname;
        this.self_uid = self_uid;
        this.read_status = read_status;
        this.add_friend = add_friend;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUser_img() {
        return user_img;
    }

    public void setUser_img(String user_img) {
        this.user_img = user_img;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getSelf_uid() {
        return self_uid;
    }

    public void setSelf_uid(String self_uid) {
        this.self_uid = self_uid;
    }

    public Integer getRead_status() {
        return read_status;
    }

    /**
     * No check against the documented values: 0 marks unread, and any other Integer or null is
     * stored as is.
     */
    public void setRead_status(Integer read_status) {
        this.read_status = read_status;
    }

    public Integer getAdd_friend() {
        return add_friend;
    }

    /**
     * The field's note names 1, -1 and 0, but any Integer or null is accepted.
     */
    public void setAdd_friend(Integer add_friend) {
        this.add_friend = add_friend;
    }

    @Override
    public String toString() {
        return "EFriendMsg{" +
                "user_id='" + user_id + '\'' +
                ", type=" + type +
                ", text='" + text + '\'' +
                ", user_img='" + user_img + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", self_uid='" + self_uid + '\'' +
                ", read_status=" + read_status +
                ", add_friend=" + add_friend +
                '}';
    }
}
