/*
 * ESpaceMsg is one circle message entry: the server-side values plus local_* string fields that
 * hold Gson JSON copies of its comments, images, link texts and poster info, so the whole entry
 * can be kept as flat scalar fields. inflateLocalDetailInfo writes the in-memory lists into those
 * JSON fields, and the lazy getters (getF_comment, getF_imgs, getInfo_id, getUserInfo, getCRTDATE)
 * rebuild the in-memory values from them when first read. loadHeaderInfo, loadSelfCam, loadTail
 * and setTen turn an instance into a special row. getViewType then picks its view type from those
 * flags in a fixed priority order.
 */
package com.teltalia.circle.ballgamecircle.model.dao;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.ImageDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.LinkTextDetail;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds both the flat fields set by the full constructor and in-memory values that are derived
 * from them or will be serialized into them.
 */
public class ESpaceMsg {
    /**
     * class entity of msg
     */

    private Long id;
    private String F_id;
    private String F_title;
    private String F_position;
    private String F_alertWho;
    private String F_type;
    private String F_user;
    private String F_nickname;
    private String F_img;
    private String F_auth;
    private String auth_type;
    private String f_address_location;
    private String f_address_text;
    /**
     * Epoch milliseconds obtained by parsing CRTDATE; getCRTDATE formats it back when CRTDATE is
     * absent.
     */
    private Long local_record_time;
    /**
     * JSON of the info_id list, written by inflateLocalDetailInfo and parsed lazily by getInfo_id.
     */
    private String local_link_texts;
    /**
     * JSON of F_imgs; any non-empty value here alone makes getViewType return 1, even before
     * getF_imgs has parsed it.
     */
    private String local_img_details;
    /**
     * JSON of F_comment, kept in step by updateComments and inflateLocalDetailInfo but not by
     * addComment.
     */
    private String local_append_comments;
    /**
     * True only after loadHeaderInfo; updateNotifyMark does nothing unless this is set.
     */
    private Boolean is_local_header;
    /**
     * JSON of userInfo, parsed once by getUserInfo.
     */
    private String local_user_info;
    /**
     * Reset to 0 by inflateLocalDetailInfo.
     */
    private Integer text_toggle_status;
    /**
     * The current socket uid, stamped by loadHeaderInfo and inflateLocalDetailInfo.
     */
    private String self_id;

    /** temp field */

    String CRTDATE;
    /**
     * The in-memory values below start as null in every constructor and are filled from their JSON
     * fields on first access.
     */
    List<LinkTextDetail> info_id;
    List<ImageDetail> F_imgs;
    List<CommentDetail> F_comment;
    UserDetail userInfo;
    public ESpaceMsg() {
    }
    public ESpaceMsg(Long id) {
        this.id = id;
    }
    /**
     * Takes only the flat fields, so the lists, userInfo, CRTDATE and all row flags keep their
     * defaults until derived or set.
     */
    public ESpaceMsg(Long id, String F_id, String F_title, String F_position, String F_alertWho, String F_type, String F_user, String F_nickname, String F_img, String F_auth, String auth_type, String f_address_location, String f_address_text, Long local_record_time, String local_link_texts, String local_img_details, String local_append_comments, Boolean is_local_header, String local_user_info, Integer text_toggle_status, String self_id) {
        this.id = id;
        this.F_id = F_id;
        this.F_title = F_title;
        this.F_position = F_position;
        this.F_alertWho = F_alertWho;
        this.F_type = F_type;
        this.F_user = F_user;
        this.F_nickname = F_nickname;
        this.F_img = F_img;
        this.F_auth = F_auth;
        this.auth_type = auth_type;
        this.f_address_location = f_address_location;
        this.f_address_text = f_address_text;
        this.local_record_time = local_record_time;
        this.local_link_texts = local_link_texts;
        this.local_img_details = local_img_details;
        this.local_append_comments = local_append_comments;
        this.is_local_header = is_local_header;
        this.local_user_info = local_user_info;
        this.text_toggle_status = text_toggle_status;
        this.self_id = self_id;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public String getF_id() {
        return F_id;
    }
    public void setF_id(String F_id) {
        this.F_id = F_id;
    }
    public String getF_title() {
        return F_title;
    }
    public void setF_title(String F_title) {
        this.F_title = F_title;
    }
    public String getF_position() {
        return F_position;
    }
    public void setF_position(String F_position) {
        this.F_position = F_position;
    }
    public String getF_alertWho() {
        return F_alertWho;
    }
    public void setF_alertWho(String F_alertWho) {
        this.F_alertWho = F_alertWho;
    }
    public String getF_type() {
        return F_type;
    }
    public void setF_type(String F_type) {
        this.F_type = F_type;
    }
    public String getF_user() {
        return F_user;
    }
    public void setF_user(String F_user) {
        this.F_user = F_user;
    }
    public String getF_nickname() {
        return F_nickname;
    }
    public void setF_nickname(String F_nickname) {
        this.F_nickname = F_nickname;
    }
    public String getF_img() {
        return F_img;
    }
    public void setF_img(String F_img) {
        this.F_img = F_img;
    }
    public String getF_auth() {
        return F_auth;
    }
    public void setF_auth(String F_auth) {
        this.F_auth = F_auth;
    }
    public String getAuth_type() {
        return auth_type;
    }
    public void setAuth_type(String auth_type) {
        this.auth_type = auth_type;
    }
    public String getF_address_location() {
        return f_address_location;
    }
    public void setF_address_location(String f_address_location) {
        this.f_address_location = f_address_location;
    }
    public String getF_address_text() {
        return f_address_text;
    }
    public void setF_address_text(String f_address_text) {
        this.f_address_text = f_address_text;
    }
    public Long getLocal_record_time() {
        return local_record_time;
    }
    public void setLocal_record_time(Long local_record_time) {
        this.local_record_time = local_record_time;
    }
    public String getLocal_link_texts() {
        return local_link_texts;
    }
    public void setLocal_link_texts(String local_link_texts) {
        this.local_link_texts = local_link_texts;
    }
    public String getLocal_img_details() {
        return local_img_details;
    }
    public void setLocal_img_details(String local_img_details) {
        this.local_img_details = local_img_details;
    }
    public String getLocal_append_comments() {
        return local_append_comments;
    }
    public void setLocal_append_comments(String local_append_comments) {
        this.local_append_comments = local_append_comments;
    }
    public Boolean getIs_local_header() {
        return is_local_header;
    }
    public void setIs_local_header(Boolean is_local_header) {
        this.is_local_header = is_local_header;
    }
    public String getLocal_user_info() {
        return local_user_info;
    }
    public void setLocal_user_info(String local_user_info) {
        this.local_user_info = local_user_info;
    }
    public Integer getText_toggle_status() {
        return text_toggle_status;
    }
    public void setText_toggle_status(Integer text_toggle_status) {
        this.text_toggle_status = text_toggle_status;
    }
    public String getSelf_id() {
        return self_id;
    }
    public void setSelf_id(String self_id) {
        this.self_id = self_id;
    }

    /**
     * Compares the poster uid to the current uid ignoring case; a null F_user gives false.
     */
    public boolean isSelfSendMsg() {
        return SocketChatService.getUid().equalsIgnoreCase(F_user);
    }

    /**
     * Auth types "1" and "2" both count as bound; the constant-first equals makes a null auth_type
     * false.
     */
    public boolean isAuthBinded() {
        return "1".equals(auth_type) || "2".equals(auth_type);
    }

    /**
     * Only auth type "1" counts as on, so type "2" is bound but not on.
     */
    public boolean isAuthOn() {
        return "1".equals(auth_type);
    }

    /**
     * True only when F_type is "2".
     */
    public boolean isLinkSelfEdit() {
        return "2".equals(F_type);
    }

    /**
     * Reads F_comment directly, so comments still held only as JSON are not searched unless
     * getF_comment ran first; returns the first self-praise comment or null.
     */
    public CommentDetail loadSelfPraise() {
        if (F_comment != null) {
            for (CommentDetail commentDetail : F_comment) {
                if (commentDetail.isSelfPraise()) {
                    return commentDetail;
                }
            }
        }
        return null;
    }

    /**
     * Changes only the in-memory list; local_append_comments is unchanged until updateComments or
     * inflateLocalDetailInfo. Once the list is non-empty, getF_comment no longer parses the JSON
     * field.
     */
    public void addComment(CommentDetail commentDetail) {
        if (F_comment == null) {
            F_comment = new ArrayList<CommentDetail>();
        }
        F_comment.add(commentDetail);
    }

    /**
     * Parses the JSON field only while the list is null or empty, so a stored "[]" is parsed again
     * on each call. Malformed JSON is logged and the current value, possibly null, is returned.
     */
    public List<CommentDetail> getF_comment() {
        try {
            if (F_comment == null || F_comment.size() <= 0) {
                if (local_append_comments != null) {
                    Type listType = new TypeToken<List<CommentDetail>>() {}.getType();
                    F_comment = HelperUtility.getGson().fromJson(local_append_comments, listType);
                }
            }
        } catch (JsonSyntaxException e) {
            LogHelper.showWarning(e);
        }
        return F_comment;
    }

    /**
     * Same lazy rebuild as getF_comment but for images, with extra logging of the list state and
     * raw JSON on every call.
     */
    public List<ImageDetail> getF_imgs() {
        LogHelper.showLog("XXX imgs empty is " + (F_imgs == null || F_imgs.size() <= 0));
        LogHelper.showLog("XXX record serial img detail is " + local_img_details);
        try {
            if (F_imgs == null || F_imgs.size() <= 0) {
                if (local_img_details != null) {
                    Type listType = new TypeToken<List<ImageDetail>>() {}.getType();
                    F_imgs = HelperUtility.getGson().fromJson(local_img_details, listType);
                }
            }
        } catch (JsonSyntaxException e) {
            LogHelper.showWarning(e);
        }
        return F_imgs;
    }

    /**
     * Returns just the first link text. Every exception, including a null or empty list after
     * parsing, is swallowed and gives null.
     */
    public LinkTextDetail getInfo_id() {
        try {
            if (info_id == null || info_id.size() <= 0) {
                if (local_link_texts != null) {
                    Type listType = new TypeToken<List<LinkTextDetail>>() {}.getType();
                    info_id = HelperUtility.getGson().fromJson(local_link_texts, listType);
                }
            }
            return info_id.get(0);
        } catch (Exception e) {
        }
        return null;
    }

    // 0 header, 3 tail, 5 ten, 4 self cam, 1 with images, 2 without images
    public int getViewType() {
        // The first matching flag wins. For example, a header row that is also marked tail returns
        // 0, and a ten row with images returns 5. The image case checks both the parsed list and
        // the raw JSON, so stored images count before parsing.
        return is_local_header != null && is_local_header ? 0
                : (isTail ? 3 : (isTen ? 5 :
                (isSelfCam ? 4 : (F_imgs != null && F_imgs.size() > 0
                        || !TextUtils.isEmpty(local_img_details) ? 1
                        : 2))));
    }

    /**
     * Header without user details; equivalent to loadHeaderInfo(null).
     */
    public ESpaceMsg loadHeaderInfo() {
        return loadHeaderInfo(null);
    }

    /**
     * Marks this instance as the header row: F_id becomes "0", the flag is set and self_id is
     * stamped. The given user replaces userInfo even when null. Returns this for chaining.
     */
    public ESpaceMsg loadHeaderInfo(UserDetail userInfo) {
        F_id = "0";
        is_local_header = true;
        this.userInfo = userInfo;
        self_id = SocketChatService.getUid();
        return this;
    }

    /**
     * Ignored unless this is the header row; Boolean.TRUE.equals treats a null flag as false.
     */
    public void updateNotifyMark(boolean isShow, String markPortrait, int markCount) {
        if (Boolean.TRUE.equals(is_local_header)) {
            showNotifyMark = isShow;
            notifyPortrait = markPortrait;
            notifyCount = markCount;
        }
    }

    /**
     * Both conditions are needed: isShow true with a count of 0 still returns false.
     */
    public boolean isShowNotifyMark() {
        return showNotifyMark && notifyCount > 0;
    }

    public int getNotifyCount() {
        return notifyCount;
    }

    public String getNotifyPortrait() {
        return notifyPortrait;
    }

    /**
     * Stamps the current time as CRTDATE, then sets local_record_time by parsing that string back
     * rather than reading the Date, so both fields agree. A parse failure is logged and leaves
     * local_record_time unchanged.
     */
    public ESpaceMsg loadSelfCam() {
        isSelfCam = true;
        CRTDATE = HelperUtility.getDateTimeFormat().format(new Date());
        try {
            local_record_time = HelperUtility.parseStringDate(CRTDATE).getTime();
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        return this;
    }

    /**
     * Marks the tail row; getViewType returns 3 unless the header flag is also set.
     */
    public ESpaceMsg loadTail() {
        isTail = true;
        return this;
    }

    /**
     * Parses local_user_info only while userInfo is null. After one successful parse, or after
     * loadHeaderInfo sets a user, later calls return the cached object.
     */
    public UserDetail getUserInfo() {
        try {
            if (userInfo == null && local_user_info != null) {
                userInfo = HelperUtility.getGson().fromJson(local_user_info, UserDetail.class);
            }
        } catch (JsonSyntaxException e) {
            LogHelper.showWarning(e);
        }
        return userInfo;
    }

    /**
     * Formats local_record_time into CRTDATE when only the millisecond value is known and caches
     * the result. Any failure is logged and the current value, possibly null, is returned.
     */
    public String getCRTDATE() {
        try {
            if (CRTDATE == null && local_record_time != null) {
                CRTDATE = HelperUtility.getDateTimeFormat().format(new Date(local_record_time));
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }
        return CRTDATE;
    }

    /**
     * Replaces the list and rewrites its JSON field. A null or empty list clears the field to
     * null, so a later getF_comment has nothing to reparse and returns the list as given.
     */
    public void updateComments(List<CommentDetail> commentDetails) {
        F_comment = commentDetails;
        if (F_comment != null && F_comment.size() > 0) {
            local_append_comments = HelperUtility.serializeTarget(F_comment);
        } else {
            local_append_comments = null;
        }
        LogHelper.showLog("serial comments update to " + local_append_comments);
    }

    /**
     * Copies in-memory values into the flat fields before they are kept. Null or empty lists leave
     * their existing JSON untouched, unlike updateComments. An unparseable CRTDATE is logged and
     * local_record_time keeps its old value.
     */
    public void inflateLocalDetailInfo() {
        self_id = SocketChatService.getUid();
        text_toggle_status = 0;

        try {
            if (CRTDATE != null) {
                local_record_time = HelperUtility.parseStringDate(CRTDATE).getTime();
            }
        } catch (Exception e) {
            LogHelper.showWarning(e);
        }

        if (F_comment != null && F_comment.size() > 0) {
            local_append_comments = HelperUtility.serializeTarget(F_comment);
            LogHelper.showLog("serial comments is " + local_append_comments);
        }
        if (F_imgs != null && F_imgs.size() > 0) {
            local_img_details = HelperUtility.serializeTarget(F_imgs);
            LogHelper.showLog("serial imgs is " + local_img_details);
        }
        if (info_id != null && info_id.size() > 0) {
            local_link_texts = HelperUtility.serializeTarget(info_id);
            LogHelper.showLog("serial links is " + local_link_texts);
        }
        if (userInfo != null) {
            local_user_info = HelperUtility.serializeTarget(userInfo);
        }
    }

    /**
     * Lists every field, including the row flags and notify state.
     */
    @Override
    public String toString() {
        return "ESpaceMsg{" +
                "id=" + id +
                ", F_id='" + F_id + '\'' +
                ", F_title='" + F_title + '\'' +
                ", F_position='" + F_position + '\'' +
                ", F_alertWho='" + F_alertWho + '\'' +
                ", F_type='" + F_type + '\'' +
                ", F_user='" + F_user + '\'' +
                ", F_nickname='" + F_nickname + '\'' +
                ", F_img='" + F_img + '\'' +
                ", F_auth='" + F_auth + '\'' +
                ", auth_type='" + auth_type + '\'' +
                ", f_address_location='" + f_address_location + '\'' +
                ", f_address_text='" + f_address_text + '\'' +
                ", local_record_time=" + local_record_time +
                ", local_link_texts='" + local_link_texts + '\'' +
                ", local_img_details='" + local_img_details + '\'' +
                ", local_append_comments='" + local_append_comments + '\'' +
                ", is_local_header=" + is_local_header +
                ", local_user_info='" + local_user_info + '\'' +
                ", text_toggle_status=" + text_toggle_status +
                ", self_id='" + self_id + '\'' +
                ", CRTDATE='" + CRTDATE + '\'' +
                ", info_id=" + info_id +
                ", F_imgs=" + F_imgs +
                ", F_comment=" + F_comment +
                ", userInfo=" + userInfo +
                ", isTail=" + isTail +
                ", isSelfCam=" + isSelfCam +
                ", isTen=" + isTen +
                ", showNotifyMark=" + showNotifyMark +
                ", notifyPortrait='" + notifyPortrait + '\'' +
                ", notifyCount=" + notifyCount +
                '}';
    }

    /**
     * These row flags and notify fields are not among the flat fields, so an instance rebuilt
     * through the full constructor starts with them all false, null or 0.
     */
    boolean isTail = false;
    boolean isSelfCam = false;
    boolean isTen = false;
    boolean showNotifyMark = false;
    String notifyPortrait;
    /**
     * Badge count for the header row, set only through updateNotifyMark.
     */
    int notifyCount = 0;

    public boolean isTen() {
        return isTen;
    }

    /**
     * The only shown way to set the ten flag; when true, getViewType returns 5 unless the header
     * or tail flag is also set.
     */
    public void setTen(boolean ten) {
        isTen = ten;
    }
}
