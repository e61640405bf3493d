package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.function.IntentInvitationResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationCheckInResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationComfirmPeopleAttend;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationCreateResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationEvaluateResult;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationResponseBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface IFunctionModuleHandler {

    /**
     * 加载报名结果
     * @param type
     * @param list1 报名帖子id
     * @param list2 报名意见（name=数据 value=''）
     * @param list3 报名状态（name=data value=fa）
     * @param count -- 不填写
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<IntentInvitationResult> loadApplyInvitationResult(@Field("type") String type,
                                                                 @Field("list1") String list1,
                                                                 @Field("list2") String list2,
                                                                 @Field("list3") String list3,
                                                                 @Field("count") String count,
                                                                 @Field("token") String token);



    /**
     * 加载签到结果
     * @param type
     * @param list1 邀请帖子id
     * @param list2 berify（取决于有没有闭合二维码）
     * @param count -- 不填写
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationCheckInResult> loadCheckInResult(@Field("type") String type,
                                                          @Field("list1") String list1,
                                                          @Field("list2") String list2,
                                                          @Field("count") String count,
                                                          @Field("token") String token);


    /**
     * 查看extra评论
     * @param type
     * @param list1 是否评论了list2 判断是否评论了本场活动（"1"、"0"）
     * @param list2 本场体育的id
     * @param list3 获取评论的本场体育的id
     * @param list4 标签
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationEvaluateResult> loadEvaluateResult(@Field("type") String type,
                                                            @Field("list1") String list1,
                                                            @Field("list2") String list2,
                                                            @Field("list3") String list3,
                                                            @Field("list4") String list4,
                                                            @Field("count") String count,
                                                            @Field("token") String token);

    /**
     * 获取邀请详情列表
     * @param type
     * @param list1 lat 纬度
     * @param list2 lon 经度
     * @param count 数量
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationDetailBody> loadInvitationDetailList(@Field("type") String type,
                                                              @Field("list1") String list1,
                                                              @Field("list2") String list2,
                                                              @Field("count") int count,
                                                              @Field("token") String token);


    /**
     * 发布邀请
     * @param type
     * @param list1 "list2": "1",
     * 结束时间间隔时间：关闭添加系统时间戳（如下maxtime）
     * @param list2 "title": "title",
     * 邀请的 title 和 text，如果不填写邀请text ，HTML输入框里需要写 &nbsp;
     * @param list3 "price_control": "1",
     * 价格控制 1 发红包 2 需要付款 12 需要付款但是可以申诉
     * @param list4 "sort": "1",
     * 邀请的类别 1 parter 约玩 2 courts 约全场 3：约人打友谊赛
     * @param list5 "ways": "HH2",
     * 比赛方式 HH TX
     * @param list6 "class": "2",
     * 期望的技术类别：不限'null', 新手'1', 入门'2', 熟练'3', 精通'4'
     * @param list7 "hide": "0" ,
     * 是否只对好友成员公开 1 是 0 否
     * @param list8 "address_text": "loston",
     * 表格的球场地址
     * @param list9 "address": loston",
     * 表格的详细地址 这两个地址预留地址
     * @param list10 "latlon": "38.0123，123.123",
     *         ips = createSpace.split('|');       short_lat:ips[0],
     *         long_lon:ips[1],
     *         邀请表格里的经纬度存储
     * @param list11 "marker": "",
     * 地图标注
     * @param list12 "price": "0",
     * 邀请的价格 在这里 net = 1,group = 2,private = 4,singlesgame = 8 相加
     * @param list13 "price_number": "4",
     * 邀请的价格 多少人AA
     * @param list14 "price_set": "200",
     * 邀请人数
     * @param list15 "imgs": "1.jpg",
     * 图片
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationCreateResult> loadCreateResult(@Field("type") String type,
                                                        @Field("list1") String list1,
                                                        @Field("list2") String list2,
                                                        @Field("list3") String list3,
                                                        @Field("list4") String list4,
                                                        @Field("list5") String list5,
                                                        @Field("list6") String list6,
                                                        @Field("list7") String list7,
                                                        @Field("list8") String list8,
                                                        @Field("list9") String list9,
                                                        @Field("list10") String list10,
                                                        @Field("list11") String list11,
                                                        @Field("list12") String list12,
                                                        @Field("list13") String list13,
                                                        @Field("list14") String list14,
                                                        @Field("list15") String list15,
                                                        @Field("count") String count,
                                                        @Field("token") String token);

    /**
     * 获取邀请参与列表
     * @param type
     * @param list1 Sort(参与邀请列表标签  Accepted已经成功的列表　Requestapplication需要处理的申请列表)
     * @param list2 lat(纬度)
     * @param list3 lon(经度)
     * @param list4 type(发起人)
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationResponseBody> loadInvitationList(@Field("type") String type,
                                                          @Field("list1") String list1,
                                                          @Field("list2") String list2,
                                                          @Field("list3") String list3,
                                                          @Field("list4") String list4,
                                                          @Field("list5") String list5,
                                                          @Field("count") int count,
                                                          @Field("token") String token);


    /**
     * 确定参加邀请
     * @param type
     * @param list1 邀请帖子的id
     * @param list2 name="数据" value="fa"
     * @param count --不填写
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationComfirmPeopleAttend> loadPeopleWhoWillCome(@Field("type") String type,
                                                                    @Field("list1") String list1,
                                                                    @Field("list2") String list2,
                                                                    @Field("count") String count,
                                                                    @Field("token") String token);

}
