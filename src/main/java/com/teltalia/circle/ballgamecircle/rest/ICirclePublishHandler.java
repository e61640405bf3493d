/*
 * Declares a Retrofit service that posts circle updates to the /friends path as form-encoded
 * bodies and returns the reply as an RxJava Observable of a string-to-string map. The three
 * methods are overloads of one name that hit the same path and differ only in the form keys they
 * send: a full post with location, visibility and mention fields; a short post with title, text
 * and image; and a shared-link post that adds page_url. Retrofit builds the implementation at
 * runtime from the annotations, and the HTTP call runs only when a caller subscribes to the
 * returned Observable.
 */
package com.teltalia.circle.ballgamecircle.rest;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface ICirclePublishHandler {

    /**
     * 发布空间活动
     * @param type
     * @param title         发布内容
     * @param imgs          图片拼接String数组
     * @param f_type        如果是活动则为1，群动态则为0（默认0）
     * @param f_address_text    地址名称（没有则传空）
     * @param f_address_location    经度|纬度
     * @param alertWho      等进行空间可是范围为1的时候，有邀请的朋友ID以逗号分割
     * @param auth          可视范围
     * @param auth_type     空间可视范围-好友类型 1- 选中的好友可看
     * @param userId        登录的用户唯一ID
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/friends")
    Observable<Map<String, String>> publishSpaceMsg(@Field("type") String type,
                                                    @Field("title") String title,
                                                    @Field("imgs") String imgs,
                                                    @Field("f_type") int f_type,
                                                    @Field("f_address_text") String f_address_text,
                                                    @Field("f_address_location") String f_address_location,
                                                    @Field("alertWho") String alertWho,
                                                    @Field("auth") String auth,
                                                    @Field("auth_type") int auth_type,
                                                    @Field("user") String userId,
                                                    @Field("token") String token);

    /**
     * 发布空间活动
     */
    @FormUrlEncoded
    @POST("/friends")
    Observable<Map<String, String>> publishSpaceMsg(@Field("type") String type,
                                                    @Field("info_title") String info_title,
                                                    @Field("info_text") String info_text,
                                                    @Field("img_url") String img_url,
                                                    @Field("f_type") int f_type,
                                                    @Field("user") String user,
                                                    @Field("token") String token);

    /**
     * 分享出去新接口
     * @param type
     * @param info_text
     * @param info_title
     * @param img_url
     * @param page_url
     * @param f_type
     * @param f_address_text
     * @param f_address_location
     * @param alertWho
     * @param auth
     * @param auth_type
     * @param user
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/friends")
    Observable<Map<String, String>> publishSpaceMsg(@Field("type") String type,
                                                    @Field("info_text") String info_text,
                                                    @Field("info_title") String info_title,
                                                    @Field("img_url") String img_url,
                                                    @Field("page_url") String page_url,
                                                    @Field("f_type") int f_type,
                                                    @Field("f_address_text") String f_address_text,
                                                    @Field("f_address_location") String f_address_location,
                                                    @Field("alertWho") String alertWho,
                                                    @Field("auth") String auth,
                                                    @Field("auth_type") int auth_type,
                                                    @Field("user") String user,
                                                    @Field("token") String token);

}
