/*
 * Holds one chat message as a flat set of mostly String fields covering text, card, image,
 * location, page, voice, gift and VIP payloads, plus sender, receiver and status data. Fields
 * marked @Expose are the ones Gson keeps when it is built to skip unexposed fields; id,
 * local_send_time, read_status, clientMsgId, self_uid, viewType and isAudioPlaying are left out in
 * that mode. Two values are derived rather than received: inflateLocalTime turns send_time into
 * local_send_time, and getViewType signs info_type by whether the current user sent the message.
 * getVoiceUrl falls back to info_text when voice_url is empty.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DateUtils;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

/**
 *  聊天消息实体类
 *
 */
public class EChatMsg {
    /**
     * chat_img, chat_name, send_time and sound_length are set only through their setters; the long
     * constructor leaves them null.
     */
    @Expose
    String chat_img;
    @Expose
    String chat_name;
    @Expose
    String send_time;
    @Expose
    String sound_length;

    /**
     * Holds the last result of getViewType; it stays 0 until that method runs with a non-null
     * info_type, and toString prints this stored value without recomputing it.
     */
    int viewType = 0;
    /**
     * Playback flag for the voice message, changed only through setIsAudioPlaying; no constructor
     * sets it, so a freshly built message starts at false.
     */
    boolean isAudioPlaying = false;

    /**
     * Leaves every field null or at its default, so getViewType returns 0 until info_type is set.
     */
    public EChatMsg() {
    }

    /**
     * Sets only id; all payload fields stay null.
     */
    public EChatMsg(Long id) {
        this.id = id;
    }

    /**
     * Positional constructor assigning the whole persisted field set in one call; since most
     * parameters are Strings, swapping two of them still compiles, so arguments must follow the
     * parameter list exactly. It does not touch chat_img, chat_name, send_time, sound_length,
     * viewType or isAudioPlaying.
     */
    public EChatMsg(Long id, Integer type, String send_id, String received_id, String info_text, Integer info_type, String card_ballNum, String card_id, String card_img, String card_name, String img_url, String img_width, String img_height, String addr_thumb, String addr_lnglat, String addr_name, String page_url, String page_thumb, String page_title, String info_title, String voice_url, String voice_size, String voice_duration, Long local_send_time, String send_img, String send_nickname, String record_id, String user_id, String user_img, String user_nickname, Integer status, Integer read_status, String md5Phone, String clientMsgId, String token, String vip_type, String vip_time, String order_id, String gift_id, String buy_type, String msg_name, String msg_id, String msg_type, String self_uid) {
        this.id = id;
        this.type = type;
        this.send_id = send_id;
        this.received_id = received_id;
        this.info_text = info_text;
        this.info_type = info_type;
        this.card_ballNum = card_ballNum;
        this.card_id = card_id;
        this.card_img = card_img;
        this.card_name = card_name;
        this.img_url = img_url;
        this.img_width = img_width;
        this.img_height = img_height;
        this.addr_thumb = addr_thumb;
        this.addr_lnglat = addr_lnglat;
        this.addr_name = addr_name;
        this.page_url = page_url;
        this.page_thumb = page_thumb;
        this.page_title = page_title;
        this.info_title = info_title;
        this.voice_url = voice_url;
        this.voice_size = voice_size;
        this.voice_duration = voice_duration;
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
        this.token = token;
        this.vip_type = vip_type;
        this.vip_time = vip_time;
        this.order_id = order_id;
        this.gift_id = gift_id;
        this.buy_type = buy_type;
        this.msg_name = msg_name;
        this.msg_id = msg_id;
        this.msg_type = msg_type;
        this.self_uid = self_uid;
    }

    @Expose
    private String addr_thumb;
    @Expose
    private String addr_lnglat;
    @Expose
    private String addr_name;
    @Expose
    private String page_url;
    @Expose
    private String page_thumb;
    @Expose
    private String page_title;
    @Expose
    private String info_title;
    @Expose
    private String voice_url;
    /**
     * voice_size and voice_duration are Strings, so any numeric use means parsing them first.
     */
    @Expose
    private String voice_size;
    @Expose
    private String voice_duration;
    private Long local_send_time;
    @Expose
    private String send_img;
    @Expose
    private String send_nickname;
    @Expose
    private String record_id;
    @Expose
    private String user_id;
    @Expose
    private String user_img;
    @Expose
    private String user_nickname;
    @Expose
    private Integer status;
    private Integer read_status;
    @Expose
    private String md5Phone;
    String clientMsgId;
    @Expose
    String token;

    @Expose
    private String vip_type;
    @Expose
    private String vip_time;
    @Expose
    private String order_id;
    @Expose
    private String gift_id;
    @Expose
    private String buy_type;

    @Expose
    private String msg_name;
    @Expose
    private String msg_id;
    @Expose
    private String msg_type;

    String self_uid;

    @Expose
    private Integer type;
    private Long id;
    @Expose
    private String send_id;
    @Expose
    private String received_id;
    @Expose
    private String info_text;

    /**
     * Feeds getViewType, which returns it as a positive or negative number; a null here makes
     * getViewType return 0.
     */
    @Expose
    private Integer info_type;

    @Expose
    private String card_ballNum;
    @Expose
    private String card_id;
    @Expose
    private String card_img;
    @Expose
    private String card_name;

    @Expose
    private String img_url;
    /**
     * Width and height are kept as Strings like the other payload fields, so callers parse them
     * before measuring.
     */
    @Expose
    private String img_width;
    @Expose
    private String img_height;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getCard_ballNum() {
        return card_ballNum;
    }

    public void setCard_ballNum(String card_ballNum) {
        this.card_ballNum = card_ballNum;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getCard_img() {
        return card_img;
    }

    public void setCard_img(String card_img) {
        this.card_img = card_img;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getImg_width() {
        return img_width;
    }

    public void setImg_width(String img_width) {
        this.img_width = img_width;
    }

    public String getImg_height() {
        return img_height;
    }

    public void setImg_height(String img_height) {
        this.img_height = img_height;
    }

    public String getAddr_thumb() {
        return addr_thumb;
    }

    public void setAddr_thumb(String addr_thumb) {
        this.addr_thumb = addr_thumb;
    }

    public String getAddr_lnglat() {
        return addr_lnglat;
    }

    public void setAddr_lnglat(String addr_lnglat) {
        this.addr_lnglat = addr_lnglat;
    }

    public String getAddr_name() {
        return addr_name;
    }

    public void setAddr_name(String addr_name) {
        this.addr_name = addr_name;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }

    public String getPage_thumb() {
        return page_thumb;
    }

    public void setPage_thumb(String page_thumb) {
        this.page_thumb = page_thumb;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public String getVoice_size() {
        return voice_size;
    }

    public void setVoice_size(String voice_size) {
        this.voice_size = voice_size;
    }

    public String getVoice_duration() {
        return voice_duration;
    }

    public void setVoice_duration(String voice_duration) {
        this.voice_duration = voice_duration;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getSelf_uid() {
        return self_uid;
    }

    public void setSelf_uid(String self_uid) {
        this.self_uid = self_uid;
    }

    public void setChat_img(String chat_img) {
        this.chat_img = chat_img;
    }

    public void setChat_name(String chat_name) {
        this.chat_name = chat_name;
    }

    public String getChat_img() {
        return chat_img;
    }

    public String getChat_name() {
        return chat_name;
    }

    /**
     * Returns info_type for a message whose send_id equals SocketChatService.getUid() and
     * -info_type otherwise, storing the result in viewType. For info_type 2 that gives 2 for an
     * own message and -2 for someone else's; info_type 0 gives 0 both ways, the same as the null
     * case.
     */
    public int getViewType() {
        // A null info_type returns 0 early and leaves the stored viewType unchanged.
        if (info_type == null)
            return 0;

        // getUid() is the receiver of equals, so a null send_id does not throw here; it simply
        // counts as another user's message.
        if (SocketChatService.getUid().equals(send_id))
            viewType = info_type;
        else
            viewType = -info_type;

        return viewType;
    }

    /**
     * send_time has no getter; it is read by inflateLocalTime and toString, so set it before
     * calling inflateLocalTime.
     */
    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    /**
     * 获取语音下载地址
     * @return
     */
    public String getVoiceUrl() {
        // TextUtils.isEmpty treats null and "" alike, so either kind of empty voice_url makes
        // info_text serve as the download address; if both are empty the result is whatever
        // info_text holds.
        return TextUtils.isEmpty(voice_url) ? info_text:voice_url;
    }

    @Override
    public String toString() {
        // Prints viewType as last stored; buy_type, msg_name, msg_id and msg_type are not
        // included.
        return "EChatMsg{" +
                "id=" + id +
                ", type=" + type +
                ", send_id='" + send_id + '\'' +
                ", received_id='" + received_id + '\'' +
                ", info_text='" + info_text + '\'' +
                ", info_type=" + info_type +
                ", card_ballNum='" + card_ballNum + '\'' +
                ", card_id='" + card_id + '\'' +
                ", card_img='" + card_img + '\'' +
                ", card_name='" + card_name + '\'' +
                ", img_url='" + img_url + '\'' +
                ", img_width='" + img_width + '\'' +
                ", img_height='" + img_height + '\'' +
                ", addr_thumb='" + addr_thumb + '\'' +
                ", addr_lnglat='" + addr_lnglat + '\'' +
                ", addr_name='" + addr_name + '\'' +
                ", page_url='" + page_url + '\'' +
                ", page_thumb='" + page_thumb + '\'' +
                ", page_title='" + page_title + '\'' +
                ", voice_url='" + voice_url + '\'' +
                ", voice_size='" + voice_size + '\'' +
                ", voice_duration='" + voice_duration + '\'' +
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
                ", info_title='" + info_title + '\'' +
                ", vip_type='" + vip_type + '\'' +
                ", order_id='" + order_id + '\'' +
                ", gift_id='" + gift_id + '\'' +
                ", vip_time='" + vip_time + '\'' +
                ", send_time='" + send_time + '\'' +
                ", chat_img='" + chat_img + '\'' +
                ", chat_name='" + chat_name + '\'' +
                ", self_uid='" + self_uid + '\'' +
                ", token='" + token + '\'' +
                ", viewType=" + viewType +
                ", clientMsgId='" + clientMsgId + '\'' +
                ", isAudioPlaying=" + isAudioPlaying +
                ", sound_length='" + sound_length + '\'' +
                '}';
    }

    public void setIsAudioPlaying(boolean isAudioPlaying) {
        this.isAudioPlaying = isAudioPlaying;
    }

    public boolean isAudioPlaying(){
        return isAudioPlaying;
    }

    public void setSound_length(String sound_length) {
        this.sound_length = sound_length;
    }

    public String getSound_length() {
        return sound_length;
    }

    /**
     * Converts send_time into local_send_time with DateUtils.strToDateLong. A null or empty
     * send_time leaves local_send_time as it was, and any exception from the parse is logged
     * through LogHelper and swallowed, again keeping the previous value.
     */
    public void inflateLocalTime(){
        try {
            if (!TextUtils.isEmpty(send_time)) {
                local_send_time = DateUtils.strToDateLong(send_time);
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
    }
}
