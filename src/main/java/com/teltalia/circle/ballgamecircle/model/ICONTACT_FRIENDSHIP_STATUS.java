package com.teltalia.circle.ballgamecircle.model;

public interface ICONTACT_FRIENDSHIP_STATUS {
    int STATUS_AS_INVITE = 0;//默认 ； 无关注无申请
    int STATUS_AS_REQUEST = 1;//单方关注
    int STATUS_AS_PENDING = 2;//单方申请
    int STATUS_FRIEND = 3;//(单方好友)
    int STATUS_AS_SENDED = 4;//双方好友
    int STATUS_NO_FOLLOWED = 5;//被取关
    int STATUS_WAIT = 6;//待验证好友
    int STATUS_BLACK = 7;//拉黑
}
