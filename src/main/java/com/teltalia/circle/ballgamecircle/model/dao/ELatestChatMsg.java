/*
 * Holds the latest message of one chat, for use in a conversation list. An instance is built
 * through one of the constructors or the setters, or filled from a single EChatMsg through
 * inflateData. The numeric type field then drives three derived values: a notify code, the ID of
 * the other side of the chat, and an item view category. Only getTargetIdStr reads outside state,
 * which is the current user ID from SocketChatService.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import com.teltalia.circle.ballgamecircle.socket.SocketChatService;

/**
 * Plain mutable bean with no validation and no synchronization, so any field may be null unless
 * the caller sets it.
 */
public class ELatestChatMsg {
    private String chat_id;        //最近一条消息的聊天ID
    /**
     * The only field the derived getters branch on. Any value that none of them lists falls
     * through to their default branch.
     */
    private Integer type; //消息类型
    private String send_id; //发送者的ID
    private String received_id; //接受者的ID
    private String self_id;     //当前用户的id
    private String info_text;
    private Integer info_type;
    private Long local_send_time;
    private String send_img;
    private String send_nickname;
    private String record_id;
    private String user_id;
    private String user_img;
    private String user_nickname;
    private Integer status;
    private Integer read_status;   //是否已读

    private String md5Phone;
    private String clientMsgId;

    /**
     * Stored as a Long rather than a boolean, so callers compare it by value.
     */
    private Long isTop;             //最近一条消息是否置顶
    private String vip_type;
    private String vip_time;
    private String order_id;
    private String gift_id;
    private String buy_type;
    private String msg_name;
    private String msg_id;
    private String msg_type;

    /**
     * Leaves every field null, which makes getMsgNotifyType return -1 and getViewType return 0.
     */
    public ELatestChatMsg() {
    }

    /**
     * Sets only chat_id, which getTargetIdStr falls back to whenever type is not 1.
     */
    public ELatestChatMsg(String chat_id) {
        this.chat_id = chat_id;
    }

    /**
     * All 27 arguments are positional and many share the type String, so swapping two of them
     * still compiles. Keep calls in the same order as the field list above.
     */
    public ELatestChatMsg(String chat_id, Integer type, String send_id,
                          String received_id, String self_id, String info_text, Integer info_type,
                          Long local_send_time, String send_img, String send_nickname,
                          String record_id, String user_id, String user_img, String user_nickname,
                          Integer status, Integer read_status, String md5Phone,
                          String clientMsgId, Long isTop, String vip_type, String vip_time, String order_id, String gift_id,
                          String buy_type, String msg_name, String msg_id, String msg_type) {
        this.chat_id = chat_id;
        this.type = type;
        this.send_id = send_id;
        this.received_id = received_id;
        this.self_id = self_id;
        this.info_text = info_text;
        this.info_type = info_type;
        this.local_send_time = local_send_time;
        this.send_img = send_img;
        this.send_nickname = send_nickname;
        this.record_id = record_id;
        this.user_id = user_id;
        this.user_img = user_img;
        this.user_nickname = user_nickname;
        this.status = status;
        this.read_status = read_status;
        this.md5Phone = md5Phone;
        this.clientMsgId = clientMsgId;
        this.isTop = isTop;
        this.vip_type = vip_type;
        this.vip_time = vip_time;
        this.order_id = order_id;
        this.gift_id = gift_id;
        this.buy_type = buy_type;
        this.msg_name = msg_name;
        this.msg_id = msg_id;
        this.msg_type = msg_type;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getReceived_id() {
        return received_id;
    }

    public void setReceived_id(String received_id) {
        this.received_id = received_id;
    }

    public String getSelf_id() {
        return self_id;
    }

    public void setSelf_id(String self_id) {
        this.self_id = self_id;
    }

    public String getInfo_text() {
        return info_text;
    }

    public void setInfo_text(String info_text) {
        this.info_text = info_text;
    }

    public Integer getInfo_type() {
        return info_type;
    }

    public void setInfo_type(Integer info_type) {
        this.info_type = info_type;
    }

    public Long getLocal_send_time() {
        return local_send_time;
    }

    public void setLocal_send_time(Long local_send_time) {
        this.local_send_time = local_send_time;
    }

    public String getSend_img() {
        return send_img;
    }

    public void setSend_img(String send_img) {
        this.send_img = send_img;
    }

    public String getSend_nickname() {
        return send_nickname;
    }

    public void setSend_nickname(String send_nickname) {
        this.send_nickname = send_nickname;
    }

    public String getRecord_id() {
        return record_id;
    }

    public void setRecord_id(String record_id) {
        this.record_id = record_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRead_status() {
        return read_status;
    }

    public void setRead_status(Integer read_status) {
        this.read_status = read_status;
    }

    public String getMd5Phone() {
        return md5Phone;
    }

    public void setMd5Phone(String md5Phone) {
        this.md5Phone = md5Phone;
    }

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public Long getIsTop() {
        return isTop;
    }

    public void setIsTop(Long isTop) {
        this.isTop = isTop;
    }

    public String getVip_type() {
        return vip_type;
    }

    public void setVip_type(String vip_type) {
        this.vip_type = vip_type;
    }

    public String getVip_time() {
        return vip_time;
    }

    public void setVip_time(String vip_time) {
        this.vip_time = vip_time;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getBuy_type() {
        return buy_type;
    }

    public void setBuy_type(String buy_type) {
        this.buy_type = buy_type;
    }

    public String getMsg_name() {
        return msg_name;
    }

    public void setMsg_name(String msg_name) {
        this.msg_name = msg_name;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    /**
     * Copies seven fields from the message, replacing whatever this object held for them. chat_id,
     * self_id, the user and sender profile fields, the read and top flags, and the VIP, order and
     * gift fields keep their earlier values. A caller that needs those fields must set them
     * separately.
     */
    public void inflateData(EChatMsg eChatMsg) {
        this.type = eChatMsg.getType();
        this.send_id = eChatMsg.getSend_id();
        this.received_id = eChatMsg.getReceived_id();
        this.info_text = eChatMsg.getInfo_text();
        this.info_type = eChatMsg.getInfo_type();
        this.local_send_time = eChatMsg.getLocal_send_time();
        this.clientMsgId = eChatMsg.getClientMsgId();
    }

    /**
     * Maps a null type to -1 so the int return never fails on unboxing. For example, a type of 14
     * returns 14.
     */
    public int getMsgNotifyType() {
        if (type == null) {
            return -1;
        } else {
            return type;
        }
    }

    /**
     * 获取最近一条消息的另一方ID(也有可能是群ID)
     */
    public String getTargetIdStr() {
        // The check 1 - type == 0 unboxes type and compares the numbers, so it does not depend on
        // Integer object identity. The null test comes first because the subtraction would throw
        // on a null type.
        if (type != null && 1 - type == 0) {
            // For type 1, send_id must be non-null, because equals is called on it. The comparison
            // uses the live UID from SocketChatService, so the answer can change if that UID
            // changes. For example, with send_id "a", received_id "b" and a current UID of "a",
            // the method returns "b". If the UID is instead "c", it returns "a".
            if (send_id.equals(SocketChatService.getUid())) {
                /*如果是自己发的,另一方就是received_id*/
                return received_id;
            } else {
                return send_id;
            }
        } else {
            // For every other type, including a null type, the chat ID itself stands for the other
            // side.
            return chat_id;
        }
    }

    /**
     * 获取最近一条消息的类型对应的itemView类型
     */
    public int getViewType() {
        // No type value appears in more than one branch, so the order of the branches does not
        // change the result. Each branch repeats the null test so that the subtraction never
        // unboxes null. Tracing a type of 15: it fails the first test and matches 15 - type == 0
        // in the second, so the method returns 2. A type of 20 reaches the sixth branch and
        // returns 6.
        if (type != null && (13-type==0 || 31-type==0)) {
            return 1;
        } else if (type != null && (14-type==0 || 15-type==0)) {
            return 2;
        } else if (type != null && (16-type==0 || 17-type==0)) {
            return 3;
        } else if (type != null && (19-type==0)) {
            return 4;
        } else if (type != null && (21-type==0 || 22-type==0)) {
            return 5;
        } else if (type != null && (20-type==0)) {
            return 6;
        } else if (type != null && (30-type==0 || 32-type==0)) {
            return 7;
        } else {
            // Covers a null type and every value not listed above, such as 1, 18 or 23. All of
            // these share view category 0.
            return 0;
        }
    }

    @Override
    public String toString() {
        // Prints the fields from chat_id through isTop only. vip_type, vip_time, order_id,
        // gift_id, buy_type, msg_name, msg_id and msg_type do not appear in the output, so add
        // them here if they are needed in logs.
        return "ELatestChatMsg{" +
                "chat_id='" + chat_id + '\'' +
                ", type=" + type +
                ", send_id='" + send_id + '\'' +
                ", received_id='" + received_id + '\'' +
                ", self_id='" + self_id + '\'' +
                ", info_text='" + info_text + '\'' +
                ", info_type=" + info_type +
                ", local_send_time=" + local_send_time +
                ", send_img='" + send_img + '\'' +
                ", send_nickname='" + send_nickname + '\'' +
                ", record_id='" + record_id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_img='" + user_img + '\'' +
                ", user_nickname='" + user_nickname + '\'' +
                ", status=" + status +
                ", read_status=" + read_status +
                ", md5Phone='" + md5Phone + '\'' +
                ", clientMsgId='" + clientMsgId + '\'' +
                ", isTop=" + isTop +
                '}';
    }
}
