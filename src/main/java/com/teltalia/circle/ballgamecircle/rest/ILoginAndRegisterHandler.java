/*
 * Declares seven Retrofit form posts spread over five relative paths: "/register", "/sendsms",
 * "/my_teltalia", "/qiuyou" and "/main_teltalia". Each returns an RxJava Observable that sends its
 * request when subscribed. goLogin, goRegister, sendPhoneCode and resetPassword send no token
 * field, so the caller needs none for them. getRangeList, getUserPageInfo and getPlayerList each
 * append a token as their last field.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.LoginRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.PlayerListRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.RangeListRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserDetailRespBody;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * goLogin and goRegister post the same type, phone and password fields to "/register"; only the
 * type value and the reply type differ (LoginRespBody versus a string map). resetPassword fills
 * list slots plus count but sends no token. In getPlayerList, page and pageSize are ints written
 * as decimal text: page 2 with pageSize 20 yields list3=2 and list4=20, while range travels as a
 * String in list5.
 */
public interface ILoginAndRegisterHandler {
    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/register")
    Observable<LoginRespBody> goLogin(@Field("type") String type,
                                    @Field("phone") String phone,
                                    @Field("password") String psw);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/register")
    Observable<Map<String, String>> goRegister(@Field("type") String type,
                                                 @Field("phone") String phone,
                                                 @Field("password") String password);

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("/sendsms")
    Observable<Map<String, String>> sendPhoneCode(@Field("phoneNo") String phoneNo,
                                                    @Field("send_type") String type,
                                                    @Field("SMSMessage") String message);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("/my_teltalia")
    Observable<Map<String, String>> resetPassword(@Field("type") String type,
                                                    @Field("list1") String phone,
                                                    @Field("list2") String password,
                                                    @Field("count") int count);

    /**
     * 获取球友圈table数据
     */
    @FormUrlEncoded
    @POST("/qiuyou")
    Observable<RangeListRespBody> getRangeList(@Field("type") String type,
                                               @Field("user_id") String user_id,
                                               @Field("token") String token) ;

    /**
     * 获取用户页面数据
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<UserDetailRespBody> getUserPageInfo(@Field("type") String type,
                                               @Field("list1") String phone,
                                               @Field("list2") String id_u,
                                               @Field("count") int count,
                                               @Field("token") String token) ;
    /**
     * 获取球员列表
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<PlayerListRespBody> getPlayerList(@Field("type") String type,
                                               @Field("list1") String cellPhone,
                                               @Field("list2") String loginPhone,
                                               @Field("list3") int page,
                                               @Field("list4") int pageSize,
                                               @Field("list5") String range,
                                               @Field("count") int count,
                                               @Field("token") String token) ;
}
