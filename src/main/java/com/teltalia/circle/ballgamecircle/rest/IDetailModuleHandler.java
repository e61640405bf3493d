package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.function.BPCommentBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.InvitationPersonDetailResponseBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.KnowledgeFollowStatusBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.KnowledgeUserDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.LiveSportsBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface IDetailModuleHandler {

    /**
     * 摇一摇：加载运动帖列表
     * @param type
     * @param lat 经度
     * @param lon 纬度
     * @param skill_flag type: 1 报名成功 以后的数据 2报名成功以前的数据，3报名成功的数据
     * @param skill 技能标记
     * @param aa AA 1：AA制 不是AA传“”
     * @param time 时间标记
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<LiveSportsBody> loadMySportsList(@Field("type") String type,
                                                @Field("list1") String lat,
                                                @Field("list2") int lon,
                                                @Field("list3") String skill_flag,
                                                @Field("list4") int skill,
                                                @Field("list5") String aa,
                                                @Field("list6") String time,
                                                @Field("count") int count,
                                                @Field("token") String token);

    /**
     * 摇一摇：加载邀请帖列表
     * @param type
     * @param list1 经度
     * @param list2 纬度
     * @param list3 邀请的报名类型 “fa”:邀请成功列表
     * @param list4 当前数据最后一个id
     * @param list5 标签　1:所有邀请　2:完成邀请 3:邀请帖列表3.0:报名成功人列表3.1:报名列表3.2:报名成功列表3.2.1:第一个被接受的人3.3:报名失败列表3.4:评价列表3.5:报名评价列表3.x:删除的列表
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<InvitationPersonDetailResponseBody> loadMyInvitationList(@Field("type") String type,
                                                                        @Field("list1") String list1,
                                                                        @Field("list2") int list2,
                                                                        @Field("list3") String list3,
                                                                        @Field("list4") int list4,
                                                                        @Field("list5") String list5,
                                                                        @Field("count") int count,
                                                                        @Field("token") String token);

    /**
     * 加载技能帖列表
     * @param type
     * @param list1 经度
     * @param list2 纬度
     * @param list3 标签 1：所有邀请 2兴趣推荐 3：朋友的新技能 ； 当显示朋友的新技能的时候需要标记price_all: 1总,2个人,3团队
     * @param list4 当前数据最后一个id (加载过的签到数量)
     * @param count 加载数量
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCourseBody> loadMycoachCourseList(@Field("type") String type,
                                                              @Field("list1") String list1,
                                                              @Field("list2") int list2,
                                                              @Field("list3") String list3,
                                                              @Field("list4") int list4,
                                                              @Field("count") int count,
                                                              @Field("token") String token);

    /**
     * 知识页面，加载知识列表
     * @param type
     * @param list1 经度
     * @param list2 纬度
     * @param list3 标签ID（0：推荐，最新为文章的ID）
     * @param count 数量
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<KnowledgeUserDetailBody> loadMyKnowledgeList(@Field("type") String type,
                                                            @Field("list1") String list1,
                                                            @Field("list2") int list2,
                                                            @Field("list3") int list3,
                                                            @Field("count") int count,
                                                            @Field("token") String token);

    /**
     * 知识页面，达人，加载达人列表
     * @param type
     * @param list1 当前数据最后一个id
     * @param list2 加载的数量
     * @param list3 -- 暂无
     * @param count -- 暂无
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<KnowledgeUserDetailBody> loadMyKnowledgeFriendsList(@Field("type") String type,
                                                                   @Field("list1") String list1,
                                                                   @Field("list2") int list2,
                                                                   @Field("list3") int list3,
                                                                   @Field("count") int count,
                                                                   @Field("token") String token);

    /**
     * 获取达人关注状态(查看对方是否关注了你 我的关注 与粉丝)
     * @param type
     * @param list1 需要监测的达人id数组  {必填-jsonARR} 老接口[32,122]  最新要求[{"id":16},{"id":15}]
     * @param list2 {选填-jsonObj}获取哪些状态的列表
     * @param count -- 不填写
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<KnowledgeFollowStatusBody> loadMyKnowledgeFriendsFollowStatus(@Field("type") String type,
                                                                             @Field("list1") String list1,
                                                                             @Field("list2") String list2,
                                                                             @Field("count") int count,
                                                                             @Field("token") String token);

    /**
     * 设置达人关注状态与清除关注关系
     * @param type
     * @param list1 被关注关系id
     * @param list2 自己的id
     * @param list3 被关注人id
     * @param list4 状态 0:取消　5:关注
     * @param list5 type:1是发起了关注　2是接受了关注,这个参数是因为别人有可能需要你的全名
     * @param count
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> setMyKnowledgeFriendsFollowStatus(@Field("type") String type,
                                                                          @Field("list1") String list1,
                                                                          @Field("list2") String list2,
                                                                          @Field("list3") String list3,
                                                                          @Field("list4") String list4,
                                                                          @Field("list5") String list5,
                                                                          @Field("count") int count,
                                                                          @Field("token") String token);

    /**
     * BP点评，详情列表
     * @param type
     * @param list1 "list1"：用户自己的id（"list1":""为空或null都为搜索所有的 不为空则为个人）
     * @param list2 "list2"：关键字
     * @param list3 "list3"：从大到小（5.分、4.分、3.分。。。）（0加载全部，1加载2.5,2.5的这一排数据包含2.5以上的数据）
     * @param count 加载数量
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<BPCommentBody> loadMyBPCommentList(@Field("type") String type,
                                                  @Field("list1") int list1,
                                                  @Field("list2") String list2,
                                                  @Field("list3") int list3,
                                                  @Field("list4") String list4,
                                                  @Field("list5") String list5,
                                                  @Field("count") int count,
                                                  @Field("token") String token);

    /**
     * 删除知识点
     * @param type
     * @param info_id 知识的id
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<CoachPlatformCommonBody> delKnowledgeNote(@Field("type") String type,
                                                         @Field("info_id") String info_id,
                                                         @Field("token") String token);

}
