package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBusinessInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentDetailListBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentWaterFallResult;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface IBPCommentModuleHandler {
    /**
     * 创建BP点评
     * @param type
     * @param list1
     * @param list2
     * @param list3
     * @param list4
     * @param list5
     * @param list6
     * @param list7
     * @param list8
     * @param list9
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> createBPCommentResult(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("list2") String list2,
                                                      @Field("list3") String list3,
                                                      @Field("list4") String list4,
                                                      @Field("list5") String list5,
                                                      @Field("list6") String list6,
                                                      @Field("list7") String list7,
                                                      @Field("list8") String list8,
                                                      @Field("list9") String list9,
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * 加载主页列表
     * @param type
     * @param list1 经度
     * @param list2 纬度
     * @param list3 当前数据最后一个id
     * @param list4 关键字
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentBody> loadBPCommentList(@Field("type") String type,
                                                @Field("list1") String list1,
                                                @Field("list2") String list2,
                                                @Field("list3") String list3,
                                                @Field("list4") String list4,
                                                @Field("list5") String list5,
                                                @Field("list6") String list6,
                                                @Field("count") int count,
                                                @Field("token") String token);

    /**
     * BP点评排行（个人主页）
     * @param type
     * @param list1 纬度
     * @param list2 经度
     * @param list3 type 0:全部 4:教练平台用户
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentBusinessInfoBody> loadBPCommentBusinessInfoList(@Field("type") String type,
                                                                        @Field("list1") String list1,
                                                                        @Field("list2") int list2,
                                                                        @Field("list3") String list3,
                                                                        @Field("count") int count,
                                                                        @Field("token") String token);

    /**
     * BP点评详细列表（个人主页）
     * @param type
     * @param list1 author用户id
     * @param list2 当前数据最后一个id
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentDetailBody> loadBPCommentDetailList(@Field("type") String type,
                                                            @Field("list1") String list1,
                                                            @Field("list2") String list2,
                                                            @Field("count") int count,
                                                            @Field("token") String token);

    /**
     * 好友BP评测列表（加载5条）
     * @param type
     * @param list1 纬度
     * @param list2 经度
     * @param list3 当前数据最后一个id
     * @param list4 商家id
     * @param list5 加载数量
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentDetailListBody> loadBPCommentDetailListBody(@Field("type") String type,
                                                                    @Field("list1") String list1,
                                                                    @Field("list2") int list2,
                                                                    @Field("list3") String list3,
                                                                    @Field("list4") String list4,
                                                                    @Field("list5") String list5,
                                                                    @Field("count") int count,
                                                                    @Field("token") String token);

    /**
     * 好友评论瀑布流
     * @param type
     * @param list1 theme_id 点评所属id
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentWaterFallResult> loadBPCommentDetailWaterFall(@Field("type") String type,
                                                                      @Field("list1") String list1,
                                                                      @Field("count") int count,
                                                                      @Field("token") String token);

    /**
     * BP点评点赞功能
     * @param type
     * @param list1 bp点评id
     * @param list2 点评分值
     * @param list3 是否点赞
     * @param list4 点赞类型 0:点赞1:踩2:击碎
     * @param list5 评分人数
     * @param list6 是否评分
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentCollectionResult(@Field("type") String type,
                                                              @Field("list1") String list1,
                                                              @Field("list2") String list2,
                                                              @Field("list3") int list3,
                                                              @Field("list4") String list4,
                                                              @Field("list5") String list5,
                                                              @Field("list6") String list6,
                                                              @Field("count") int count,
                                                              @Field("token") String token);

    /**
     * 提交商家新技能
     * @param type
     * @param list1 商家id
     * @param list2 新技能名称
     * @param list3 BP点评id
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentAddSaleResult(@Field("type") String type,
                                                           @Field("list1") String list1,
                                                           @Field("list2") String list2,
                                                           @Field("list3") String list3,
                                                           @Field("list4") String list4,
                                                           @Field("count") int count,
                                                           @Field("token") String token);

    /**
     * BP点评商家技能删除
     * @param type
     * @param list1 技能帖id
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentDelSaleResult(@Field("type") String type,
                                                           @Field("list1") String list1,
                                                           @Field("count") int count,
                                                           @Field("token") String token);

    /**
     * BP点评调试点赞
     * @param type
     * @param list1 帖子id
     * @param list2 title bp点评名称
     * @param list3 总数 debug:1 steady:0 dont_vote:3
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentDebugResult(@Field("type") String type,
                                                         @Field("list1") String list1,
                                                         @Field("list2") String list2,
                                                         @Field("list3") String list3,
                                                         @Field("count") int count,
                                                         @Field("token") String token);

    /**
     * BP点评添加技能
     * @param type
     * @param list1 商家的id
     * @param list2 bp点评的名称
     * @param list3 bp点评的id
     * @param list4 bp技能帖名称
     * @param list5 bp点评拥有者的id
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentAddBusinessInfoResult(@Field("type") String type,
                                                                   @Field("list1") String list1,
                                                                   @Field("list2") String list2,
                                                                   @Field("list3") String list3,
                                                                   @Field("list4") String list4,
                                                                   @Field("list5") String list5,
                                                                   @Field("count") int count,
                                                                   @Field("token") String token);

    /**
     * 申请认证
     * @param type
     * @param list1 bp点评id
     * @param list2 名称
     * @param list3 教练id
     * @param list4 地址id
     * @param list5 加V H2:V1:
     * @param list6 是否免费 0：1：
     * @param list7 等级 H2:初级H3:中级H4:高级H5:专家
     * @param list8 价格
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentBusinessAuthResult(@Field("type") String type,
                                                                @Field("list1") String list1,
                                                                @Field("list2") String list2,
                                                                @Field("list3") String list3,
                                                                @Field("list4") String list4,
                                                                @Field("list5") String list5,
                                                                @Field("list6") String list6,
                                                                @Field("list7") String list7,
                                                                @Field("list8") String list8,
                                                                @Field("count") int count,
                                                                @Field("token") String token);

    /**
     * 报名
     * @param type
     * @param list1 帖子id
     * @param list2 name="数据" value="fa"
     * @param list3 last_ id="last_" l json格式 user:frome:
     * @param list4 handle="del_" l
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentCheckInResult(@Field("type") String type,
                                                           @Field("list1") String list1,
                                                           @Field("list2") String list2,
                                                           @Field("list3") String list3,
                                                           @Field("list4") String list4,
                                                           @Field("list5") String list5,
                                                           @Field("count") int count,
                                                           @Field("token") String token);

    /**
     * 好友点评
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentResult> loadBPCommentAddFriendCommentResult(@Field("type") String type,
                                                                    @Field("list1") String list1,
                                                                    @Field("list2") String list2,
                                                                    @Field("list3") String list3,
                                                                    @Field("list4") String list4,
                                                                    @Field("list5") String list5,
                                                                    @Field("list6") String list6,
                                                                    @Field("list7") String list7,
                                                                    @Field("list8") String list8,
                                                                    @Field("list9") String list9,
                                                                    @Field("count") int count,
                                                                    @Field("token") String token);
}
