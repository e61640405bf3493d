/*
 * Declares eight Retrofit endpoints. Each one posts a URL-encoded form to the same relative path
 * "/main_teltalia" and returns an RxJava Observable of the decoded reply. Because the path is
 * shared, the calls differ only in their form body. That body holds a "type" field, numbered slots
 * from "list1" up to "list16", an int "count" and a "token", each filled from the matching
 * annotated parameter. Retrofit generates the implementation from these annotations; the request
 * goes out when the Observable is subscribed, and failures arrive through onError. Replies decode
 * into three model types: LiveSportsBody for the list query, LiveSportsDetailInfo for the detail
 * query and LiveSportsCommonResult for the other six calls.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsCommonResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsDetailInfo;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * The Java parameter names, not the slot keys, tell what each slot carries, and one key can mean
 * different things in different methods: list2 holds userCity_live in loadLiveSportsList but
 * mobile_leader in applyLiveSports. Every field is a String except count, which Retrofit writes as
 * decimal text, so count 2 goes out as count=2. applyLiveSports and watchLiveSports have identical
 * parameter lists on the same path, so their requests differ only in the values passed, chiefly
 * the type string, and the compiler cannot catch a call sent through the wrong one.
 * createSportsLive is the widest call, filling list1 through list16 in declaration order.
 */
public interface ILiveSportsModuleHandler {


    /**
     * 获取直播体育列表
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsBody> loadLiveSportsList(@Field("type") String type,
                                                  @Field("list1") String type_live,
                                                  @Field("list2") String userCity_live,
                                                  @Field("list3") String cellPhone_live,
                                                  @Field("list4") String token_live,
                                                  @Field("list5") String token_loginPhone_live,
                                                  @Field("count") int count,
                                                  @Field("token") String token) ;

    /**
     * 申请发布直播球赛
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> applyLiveSports(@Field("type") String type,
                                               @Field("list1") String type_applicant,
                                               @Field("list2") String mobile_leader,
                                               @Field("list3") String mobile_applicant,
                                               @Field("count") int count,
                                               @Field("token") String token) ;
    /**
     * 查询直播球赛详情
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsDetailInfo> loadLiveSportsDetailInfo(@Field("type") String type,
                                                                 @Field("list1") String type_details,
                                                                 @Field("list2") String cellPhone_details,
                                                                 @Field("count") int count,
                                                                 @Field("token") String token) ;

    /**
     * 创建直播体育
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> createSportsLive(@Field("type") String type,
                                                        @Field("list1") String type_create,
                                                        @Field("list2") String t_text,
                                                        @Field("list3") String t_timeCreate,
                                                        @Field("list4") String t_createrName,
                                                        @Field("list5") String t_createrPhone,
                                                        @Field("list6") String t_createrIntro,
                                                        @Field("list7") String t_teamName,
                                                        @Field("list8") String t_teamCity,
                                                        @Field("list9") String t_teamLevel,
                                                        @Field("list10") String t_teamIconLink,
                                                        @Field("list11") String t_gameType,
                                                        @Field("list12") String t_teamAims,
                                                        @Field("list13") String t_fixedPlace,
                                                        @Field("list14") String t_hopePlace,
                                                        @Field("list15") String t_hopeMatchTime,
                                                        @Field("list16") String t_picture,
                                                        @Field("count") int count,
                                                        @Field("token") String token) ;

    /**
     * 观看直播体育
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> watchLiveSports(@Field("type") String type,
                                                        @Field("list1") String type_applicant,
                                                        @Field("list2") String mobile_leader,
                                                        @Field("list3") String mobile_applicant,
                                                        @Field("count") int count,
                                                        @Field("token") String token) ;

    /**
     * 签到直播体育
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> checkInLiveSports(@Field("type") String type,
                                                       @Field("list1") String type_applicant,
                                                       @Field("list2") String mobile_leader,
                                                       @Field("count") int count,
                                                       @Field("token") String token) ;

    /**
     * 确认发布直播球赛
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> confirmLiveSports(@Field("type") String type,
                                                       @Field("list1") String type_confirm,
                                                       @Field("list2") String id_confirm,
                                                       @Field("count") int count,
                                                       @Field("token") String token) ;

    /**
     * 评价直播体育
     */
    @FormUrlEncoded @POST("/main_teltalia")
    Observable<LiveSportsCommonResult> evaluateLiveSports(@Field("type") String type,
                                                       @Field("list1") String type_evaluate,
                                                       @Field("list2") String id_evaluate,
                                                       @Field("list3") String value_evaluate,
                                                       @Field("list4") String sportId_evaluate,
                                                       @Field("count") int count,
                                                       @Field("token") String token) ;

}
