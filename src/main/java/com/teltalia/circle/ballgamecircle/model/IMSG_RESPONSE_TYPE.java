package com.teltalia.circle.ballgamecircle.model;

public interface IMSG_RESPONSE_TYPE {

    int TYPE_REGISTER = 0;   //client to server user register  注册
    int TYPE_SINGLE_CHAT = 1;//single chat 消息
    int TYPE_GROUP_CHAT = 2; //group chat 消息
    int TYPE_MSG_ACK = 3;//server to client receiver ack  消息确认
    int TYPE_CHAT_OFFLINE = 4; //离线消息，消息需要进行状态修改
    int TYPE_PING = 5; //心跳
    int TYPE_LOGOUT = 7; //退出登录

    int TYPE_FRIENDSHIP_REQUEST_NOTIFY = 11; //好友请求通知消息
    int TYPE_CIRCLE_COMMENT_NOTIFY = 12;//动态评论通知
    int TYPE_APPLY_JOIN_GROUP_NOTIFY = 13;//申请加入群聊
    int TYPE_APPLY_INVITATION_NOTIFY = 14;//申请好友圈邀约
    int TYPE_ATTEND_INVITATION_NOTIFY = 15;//参与好友圈邀约
    int TYPE_APPLY_LIVESPORTS_NOTIFY = 16;//申请参加运动馆
    int TYPE_ATTEND_LIVESPORTS_NOTIFY = 17;//参与运动馆
    int TYPE_BALL_PARK_COMMENT_NOTIFY = 19;//球场点评通知
    int TYPE_KNOWLEDGE_NOTE_POST_NOTIFY = 20;//发布者发布笔记

    int TYPE_APPLY_COACH_COURSE_NOTIFY = 21;//申请教练课程
    int TYPE_ATTEND_COACH_COURSE_NOTIFY = 22;//别人申请我的课程

    int TYPE_VIP_PURCHASE_NOTIFY = 30;//VIP成功

    int TYPE_GROUP_LEADER_CHANGE = 31;//圈主变更通知
    int TYPE_TOMORROW_APPOINTMENT = 32;//明日期待通知

}
