/*
 * Assembles an EChatMsg step by step: the constructor fills the sender fields from
 * SocketChatService and the stored self profile, and the add, inflate and override calls fill the
 * content. sendTo sets the recipient and, for group chats, copies the circle's image and name from
 * the local database; build then stamps the send time and returns the message. Each call returns
 * the same builder so calls chain, and build belongs last because it hands back the mutable
 * message itself.
 */
package com.teltalia.circle.ballgamecircle.model;

import android.content.Context;

import com.teltalia.circle.ballgamecircle.model.dao.EChatMsg;
import com.teltalia.circle.ballgamecircle.model.dao.ECircle;
import com.teltalia.circle.ballgamecircle.model.dao.ECircleDao;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.DaoManager;
import com.teltalia.circle.ballgamecircle.util.HelperUtility;
import com.teltalia.circle.ballgamecircle.util.LogHelper;

import java.util.Date;

public class ChatMsgBuilder {

    /**
     * The single message every chained call mutates; build returns this same instance.
     */
    EChatMsg  chatMsg ;

    /**
     * Set only for group chats and null otherwise, which makes sendTo skip the circle lookup.
     */
    ECircleDao circleDao;


    /**
     * 单聊 type=1
     * 群聊 type=2
     */
    public ChatMsgBuilder(Context context , boolean isGroup ,String fm_md5Phone){
        chatMsg = new EChatMsg();
        chatMsg.setType(isGroup?2:1);
        chatMsg.setSend_id(SocketChatService.getUid());
        chatMsg.setMd5Phone(fm_md5Phone);

        chatMsg.setSend_nickname(HelperUtility.loadSelfInfo(context).getNickname());
        chatMsg.setSend_img(HelperUtility.loadSelfInfo(context).getPortrait());

        if(isGroup){
            circleDao = DaoManager.getInstance(context).getSession().getECircleDao();
        }

    }

    /**
     * inflateContent, addLocationInfo and every override method all write info_text, so whichever
     * of them runs last wins.
     */
    public ChatMsgBuilder inflateContent(String content, int contentType){
        chatMsg.setInfo_text(content);
        chatMsg.setInfo_type(contentType);
        return this;
    }

    public ChatMsgBuilder addCardInfo(String fm_uid, String fm_portrait, String fm_ballnum, String fm_nickname){
        chatMsg.setCard_id(fm_uid);
        chatMsg.setCard_img(fm_portrait);
        chatMsg.setCard_ballNum(fm_ballnum);
        chatMsg.setCard_name(fm_nickname);
        return this;
    }

    /**
     * Shares img_url with addImgInfo; if both are called, the later call's value stays.
     */
    public ChatMsgBuilder addTipsInfo(String url, String imgurl, String content){
        chatMsg.setPage_url(url);
        chatMsg.setImg_url(imgurl);
        chatMsg.setInfo_title(content);
        return this;
    }

    public ChatMsgBuilder addImgInfo(String fm_url, String fm_width, String fm_height){
        chatMsg.setImg_url(fm_url);
        chatMsg.setImg_width(fm_width);
        chatMsg.setImg_height(fm_height);
        return this;
    }

    public ChatMsgBuilder addLocationInfo(String fm_addr){
        chatMsg.setInfo_text(fm_addr);
        return this;
    }

    public ChatMsgBuilder addVoiceInfo(String voice_url, String voice_time, String voice_length){
        chatMsg.setVoice_url(voice_url);
        chatMsg.setVoice_duration(voice_time);
        chatMsg.setVoice_size(voice_length);
        return this;
    }

    public ChatMsgBuilder overrideImgInfo(String url){
        chatMsg.setInfo_text(url);
        return this;
    }

    public ChatMsgBuilder overrideLocationInfo(String url){
        chatMsg.setInfo_text(url);
        return this;
    }

    public ChatMsgBuilder overrideVoiceInfo(String url, String sound_length){
        chatMsg.setInfo_text(url);
        chatMsg.setSound_length(sound_length);
        return this;
    }



    public ChatMsgBuilder sendTo(String received_id){
        chatMsg.setReceived_id(received_id);

        // True only when type is 2, the group value the constructor sets.
        if(2 - chatMsg.getType() ==0){

            if(circleDao!=null){

                // Takes the first circle whose G_id equals received_id; if none matches, get(0)
                // throws, the exception is logged, chat_img and chat_name stay unset, and the
                // builder still returns normally.
                try {
                    ECircle circle = circleDao.queryBuilder()
                            .where(ECircleDao.Properties.G_id.eq(received_id))
                            .limit(1)
                            .list().get(0);

                    chatMsg.setChat_img(circle.getG_imgs());
                    chatMsg.setChat_name(circle.getG_name());
                } catch (Exception e) {
                    LogHelper.showWarning(e);
                }

            }

        }

        return this;

    }

    public EChatMsg build(){
        // One Date feeds both the formatted send_time and the epoch-millisecond local_send_time,
        // so the two always describe the same instant.
        Date date = new Date();
        chatMsg.setSend_time(HelperUtility.getDateTimeFormat().format(date));
        chatMsg.setLocal_send_time(date.getTime());
        return chatMsg;
    }

}
