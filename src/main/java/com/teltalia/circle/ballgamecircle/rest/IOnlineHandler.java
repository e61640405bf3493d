/*
 * Declares the Retrofit calls behind circles, groups, friends, impressions, collections, settings,
 * reports and file uploads, each returning an RxJava Observable that sends its request on
 * subscription. Most calls post to "/main_teltalia" with a type field, numbered list slots, an int
 * count and a token. Calls to "/main_action" and "/userinfo" use descriptive field names and no
 * count. "/qiuyou" serves a version query, and "/uploadServlet" takes multipart files. Every form
 * method takes type first. Apart from getVerionCode and the three uploadFile overloads, every
 * method also sends a token. Replies decode into dedicated body classes, a shared
 * CoachPlatformCommonBody or a plain string map.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.AreaRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.ChatStatusBody;
import com.teltalia.circle.ballgamecircle.rest.model.CircleItemRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.CirclesRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FileUploadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.FriendsSettingRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.GroupSettingRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.ImpressionLoadRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.LimitLoginBody;
import com.teltalia.circle.ballgamecircle.rest.model.NumberCheckBody;
import com.teltalia.circle.ballgamecircle.rest.model.PermissionTagsRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.PhoneStatusCheckRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.RelativeFriendsRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.SearchResponseBody;
import com.teltalia.circle.ballgamecircle.rest.model.SingleChatSettingRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserCollectionRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.UserInfoRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.VipInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.WithPermissionUsersRespBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.UserSettingBody;
import com.teltalia.circle.ballgamecircle.util.update.UpdateInfoBody;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

import rx.Observable;

/**
 * Many methods share one path, so the path does not tell the server which action a request is; the
 * body does, and chiefly the type string the caller passes. Keys are bound by annotation, not by
 * parameter position. Where a method declares list2 before list1, or count before list1, the
 * argument order differs from the slot numbering, so match arguments to annotations, not to
 * positions. Most parameters are plain Strings, so a swapped argument still compiles.
 */
public interface IOnlineHandler {

    /**
     * 获取圈子推荐列表
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CirclesRespBody> loadRecommendCircleList(@Field("type") String type,
                                                    @Field("list1") String cellPhone,
                                                    @Field("list2") String module,
                                                    @Field("list3") String type_circle,
                                                    @Field("list4") int page,
                                                    @Field("list5") String token_remind,
                                                    @Field("count") int count,
                                                    @Field("token") String token) ;

    /**
     * 获取已加入的圈子列表
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CirclesRespBody> loadJointCircleList(@Field("type") String type,
                                                        @Field("list1") String cellPhone,
                                                        @Field("count") int count,
                                                        @Field("token") String token) ;


    /**
     * 获取圈子信息
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CircleItemRespBody> loadGroupInfo(@Field("type") String type,
                                                 @Field("list1") String group_number,
                                                 @Field("list2") String user_id, //不确定
                                                 @Field("count") int count,
                                                 @Field("token") String token) ;


    /**
     * 创建权限分组标签
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> createPermissionGroupTag(@Field("type") String type,
                                                           @Field("list1") String list1,
                                                           @Field("list2") String list2,
                                                           @Field("list3") String list3,
                                                           @Field("count") int count,
                                                           @Field("token") String token) ;

    /**
     * 删除权限标签
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> deletePermissionTag(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("count") int count,
                                                      @Field("token") String token) ;

    /**
     * 获取全部权限标签
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<PermissionTagsRespBody> loadAllPermissionTags(@Field("type") String type,
                                                             @Field("count") int count,
                                                             @Field("list1") String id_u,
                                                             @Field("token") String token) ;


    /**
     * 搜索好友
     */

    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<SearchResponseBody> searchFriend(@Field("type") String type,
                                                @Field("list1") String key,
                                                @Field("count") int count,
                                                @Field("token") String token) ;
    /**
     * 用户注销
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> clearToken(@Field("type") String type,
                                                   @Field("list1") String id_u,
                                                   @Field("count") int count,
                                                   @Field("token") String token) ;

    /**
     * 上报token
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> publishToken(@Field("type") String type,
                                                     @Field("list1") String list1,
                                                     @Field("list2") String list2,
                                                     @Field("list3") String list3,
                                                     @Field("count") int count,
                                                     @Field("token") String token);

    /**
     * 更新经纬度
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> updateLatLng(@Field("type") String type,
                                                     @Field("list1") String list1,
                                                     @Field("list2") String list2,
                                                     @Field("count") int count,
                                                     @Field("token") String token);

    /**
     * 获取版本信息
     */
    @FormUrlEncoded
    @POST("/qiuyou")
    Observable<UpdateInfoBody> getVerionCode(@Field("type") String type);

    /**
     * 上传文件
     */
    @Multipart
    @POST("/uploadServlet")
    Observable<FileUploadRespBody> uploadFile(@Part("file1") TypedFile file1);

    /**
     * This overload sends two files in one multipart request, as parts named file1 and file2. Java
     * picks among the uploadFile overloads by argument count alone. A null TypedFile is left out
     * of the body rather than sent as an empty part.
     */
    @Multipart
    @POST("/uploadServlet")
    Observable<FileUploadRespBody> uploadFile(@Part("file1") TypedFile file1,
                                              @Part("file2") TypedFile file2);

    /**
     * This overload sends three parts, file1 to file3. No overload takes more than three, so
     * sending more files means issuing more than one request.
     */
    @Multipart
    @POST("/uploadServlet")
    Observable<FileUploadRespBody> uploadFile(@Part("file1") TypedFile file1,
                                              @Part("file2") TypedFile file2,
                                              @Part("file3") TypedFile file3);

    /**
     * 添加群成员
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> tryAddGroupMember(@Field("type") String type,
                                                      @Field("list1") String id_u,
                                                      @Field("list2") String g_id, //groupId
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * 创建群组
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<Map<String, String>> tryCreateGroup(@Field("type") String type,
                                                   @Field("name") String name,
                                                   @Field("g_intro") String g_intro,
                                                   @Field("member_id") String member_id,
                                                   @Field("g_backimg") String g_backimg,
                                                   @Field("g_ballType") String g_ballType,
                                                   @Field("g_address") String g_address,
                                                   @Field("id") String id_u,
                                                   @Field("token") String token);

    /**
     * 删除自己的印象
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> deleteSelfImpression(@Field("type") String type,
                                                         @Field("list1") String list1,
                                                         @Field("list2") String list2,
                                                         @Field("count") int count,
                                                         @Field("token") String token);
    /**
     * 刷新全部印象
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<ImpressionLoadRespBody> refreshAllImpression(@Field("type") String type,
                                                            @Field("list1") String list1,
                                                            @Field("count") int count,
                                                            @Field("token") String token);

    /**
     * Posts three list slots and returns the raw reply as a string map. deleteSelfImpression and
     * refreshAllImpression share this path, and only the field set and type value set this request
     * apart from them.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> addUserImpression(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("list2") String list2,
                                                      @Field("list3") String list3,
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * checkNumber
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<NumberCheckBody> checkNumber(@Field("type") String type,
                                            @Field("list1") String list1,
                                            @Field("list2") String list2,
                                            @Field("count") int count,
                                            @Field("token") String token);

    /**
     * Uses "/main_action", where the user id travels in a field named "id" instead of a list slot.
     * Like every "/main_action" call here, it sends no count field.
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<UserInfoRespBody> getUserInfo(@Field("type") String type,
                                             @Field("id") String id_u_i,
                                             @Field("token") String token);

    /**
     * Reads group settings from two list slots; updateGroupSetting, declared next, writes them
     * back on the same path through seven slots.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<GroupSettingRespBody> loadGroupSettings(@Field("type") String type,
                                                       @Field("list1") String list1,
                                                       @Field("list2") String list2,
                                                       @Field("count") int count,
                                                       @Field("token") String token);

    /**
     * Slots map in declaration order: list1 isShield, list2 isDocked, list3 admin_id, list4 g_id,
     * list5 groupName, list6 groupImg, list7 info. The flags are Strings, so the caller decides
     * how each one is written into the form.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> updateGroupSetting(@Field("type") String type,
                                                       @Field("list1") String isShield,
                                                       @Field("list2") String isDocked,
                                                       @Field("list3") String admin_id,
                                                       @Field("list4") String g_id,
                                                       @Field("list5") String groupName,
                                                       @Field("list6") String groupImg,
                                                       @Field("list7") String info,
                                                       @Field("count") int count,
                                                       @Field("token") String token);

    /**
     * The only "/main_teltalia" call here with neither list slots nor count; the body holds just
     * type and token.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<AreaRespBody> getAreaList(@Field("type") String type,
                                         @Field("token") String token);

    /**
     * Parameter names differ from their keys: info_id is sent as user_id and i_type as i_id, so
     * pass the id-like value second and the other third.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<UserSettingBody> getUserSetting(@Field("type") String type,
                                               @Field("user_id") String info_id,
                                               @Field("i_id") String i_type,
                                               @Field("token") String token);

    /**
     * Parameters run list2, count, list1. The second argument (view_id) fills list2 and the fourth
     * (add_type) fills list1, and the body carries the fields in parameter order.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<FriendsSettingRespBody> getFriendSettings(@Field("type") String type,
                                                         @Field("list2") String view_id,
                                                         @Field("count") int count,
                                                         @Field("list1") String add_type,
                                                         @Field("token") String token);

    /**
     * First of five updateUserInfo overloads, all posting to "/userinfo". They take 7, 5, 15, 8
     * and 4 String arguments, so the number of arguments alone picks which field set goes out.
     * This one sends the four privacy and visibility flags.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<Map<String, String>> updateUserInfo(@Field("type") String type,
                                                   @Field("user_id") String id_u,
                                                   @Field("personSet_ownInfoIsPublic") String ownInfoIsPublic,
                                                   @Field("personSet_ownZoneCommentPersonCanSee") String ownZoneCommentPersonCanSee,
                                                   @Field("user_isSeeTenPic") String isSeeTenPic,
                                                   @Field("user_isSeePhone") String isSeePhone,
                                                   @Field("token") String token);

    /**
     * The five-argument overload sends only user_qqNumber and user_weixin besides type, user_id
     * and token. Fields outside the chosen overload are absent from the body altogether.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<Map<String, String>> updateUserInfo(@Field("type") String type,
                                                   @Field("user_id") String id_u,
                                                   @Field("user_qqNumber") String qq,
                                                   @Field("user_weixin") String weixin,
                                                   @Field("token") String token);

    /**
     * The widest overload, with fifteen fields. A null argument is skipped by Retrofit, so that
     * key is left out of the request instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<Map<String, String>> updateUserInfo(@Field("type") String type,
                                                   @Field("user_id") String id_u,
                                                   @Field("user_img") String img,
                                                   @Field("user_nickname") String nickname,
                                                   @Field("user_sex") String gender,
                                                   @Field("user_age") String age,
                                                   @Field("user_sign") String signature,
                                                   @Field("user_FirstBall") String bestPosition,
                                                   @Field("user_SecondBalls") String subPosition,
                                                   @Field("user_WantBall") String wishingPos,
                                                   @Field("user_qqNumber") String qq,
                                                   @Field("user_weixin") String weixin,
                                                   @Field("user_mail") String email,
                                                   @Field("user_location") String location,
                                                   @Field("token") String token);

    /**
     * An eight-argument subset of the fifteen-field overload. It leaves out user_age, user_sign,
     * user_SecondBalls, user_WantBall, user_qqNumber, user_weixin and user_mail.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<Map<String, String>> updateUserInfo(@Field("type") String type,
                                                   @Field("user_id") String id_u,
                                                   @Field("user_img") String img,
                                                   @Field("user_nickname") String nickname,
                                                   @Field("user_sex") String gender,
                                                   @Field("user_FirstBall") String bestPosition,
                                                   @Field("user_location") String location,
                                                   @Field("token") String token);

    /**
     * The four-argument overload updates just user_circleOfFriendImg, filled from u_img.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    Observable<Map<String, String>> updateUserInfo(@Field("type") String type,
                                                   @Field("user_id") String id_u,
                                                   @Field("user_circleOfFriendImg") String u_img,
                                                   @Field("token") String token);

    /**
     * list1 takes id_u_i and list2 partner_id; the reply decodes into WithPermissionUsersRespBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<WithPermissionUsersRespBody> getWithPermissionUsers(@Field("type") String type,
                                                                   @Field("list1") String id_u_i,
                                                                   @Field("list2") String partner_id,
                                                                   @Field("count") int count,
                                                                   @Field("token") String token);

    /**
     * Sends id_u_i in list1 and u_id in list2. tryAddGroupMember, though related by name, puts
     * id_u in list1 and g_id in list2, so the slots do not line up between the two.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> tryRemoveGroupMember(@Field("type") String type,
                                                         @Field("list1") String id_u_i,
                                                         @Field("list2") String u_id,
                                                         @Field("count") int count,
                                                         @Field("token") String token);




    /**
     * Reads single-chat settings with pd in list1 and id in list2. updateSingleChatSettings below
     * writes through four slots.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<SingleChatSettingRespBody> loadSingleChatSettings(@Field("type") String type,
                                                                 @Field("list1") String pd,
                                                                 @Field("list2") String id,
                                                                 @Field("count") int count,
                                                                 @Field("token") String token);


    /**
     * list1 isMute and list2 isBlacklist are Strings chosen by the caller, followed by the two
     * user ids userid and userid_o in list3 and list4.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> updateSingleChatSettings(@Field("type") String type,
                                                             @Field("list1") String isMute,
                                                             @Field("list2") String isBlacklist,
                                                             @Field("list3") String userid,
                                                             @Field("list4") String userid_o,
                                                             @Field("count") int count,
                                                             @Field("token") String token);


    /**
     * Slots list2 to list6 come first in declaration order, then count, and list1 comes eighth. A
     * call therefore passes id_u_i as the eighth argument even though it fills the lowest slot.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> updateFriendSettings(@Field("type") String type,
                                                         @Field("list2") String userOwnerId,
                                                         @Field("list3") String setRemark,
                                                         @Field("list4") String setPermissionListWithPermission,
                                                         @Field("list5") String setPermissionListWithoutPermission,
                                                         @Field("list6") String isScanCircle,
                                                         @Field("count") int count,
                                                         @Field("list1") String id_u_i,
                                                         @Field("token") String token);

    /**
     * count is declared before list1, so callers pass type, count, id_u_i_c, token in that order.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<UserCollectionRespBody> loadUserCollections(@Field("type") String type,
                                                           @Field("count") int count,
                                                           @Field("list1") String id_u_i_c,
                                                           @Field("token") String token);

    /**
     * 删除用户收藏
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> delUserCollections(@Field("type") String type,
                                                           @Field("list1") String list1,
                                                           @Field("count") int count,
                                                           @Field("token") String token);

    /**
     * Sends two ids, id_u_i_c in list1 and id_u_s in list2, and decodes the reply into
     * VipInfoBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<VipInfoBody> getUserVipInfo(@Field("type") String type,
                                       @Field("list1") String id_u_i_c,
                                       @Field("list2") String id_u_s,
                                       @Field("count") int count,
                                       @Field("token") String token);


    /**
     * Like clearToken, publishToken, updateLatLng, delUserCollections, suggest and
     * addFriendshipByPhone, this call decodes into the shared CoachPlatformCommonBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> addPoint(@Field("type") String type,
                                                 @Field("list1") String type_add_point,
                                                 @Field("list2") String id_u_add_point,
                                                 @Field("count") int count,
                                                 @Field("token") String token);

    /**
     * list3 is an int, written as decimal text, so 2 becomes list3=2. list4 to list6 carry the
     * content and the sender's nickname and head image as Strings.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> addToCollection(@Field("type") String type,
                                                 @Field("list1") String id_u_collection,
                                                 @Field("list2") String id_zoneInfo_collection,
                                                 @Field("list3") int type_share_collection,
                                                 @Field("list4") String content_collection,
                                                 @Field("list5") String nickname_zoneInfoSender_collection,
                                                 @Field("list6") String headImg_zoneInfoSender_collection,
                                                 @Field("count") int count,
                                                 @Field("token") String token);


    /**
     * Sends flg in list1, id_u in list2 and the free-text content in list3.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> suggest(@Field("type") String type,
                                                @Field("list1") String flg,
                                                @Field("list2") String id_u,
                                                @Field("list3") String content,
                                                @Field("count") int count,
                                                @Field("token") String token);


    /**
     * Three slots, in order: the type_apply_join_group value, the group id and the applying user's
     * id.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> applyJoinGroup(@Field("type") String type,
                                                @Field("list1") String type_apply_join_group,
                                                @Field("list2") String gid_apply_join_group,
                                                @Field("list3") String id_u_apply_join_group,
                                                @Field("count") int count,
                                                @Field("token") String token);


    /**
     * Sends type_applicant in list1 and id_u_leader in list2; its reply is a raw string map.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> permitGroupJoin(@Field("type") String type,
                                                    @Field("list1") String type_applicant,
                                                    @Field("list2") String id_u_leader,
                                                    @Field("count") int count,
                                                    @Field("token") String token);

    /**
     * 通过手机号添加好友
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<Map<String, String>> addFriendByPhone(@Field("type") String type,
                                                    @Field("user_id") String userId,
                                                    @Field("phone") String phoneNumber,
                                                    @Field("token") String token);

    /**
     * 查询手机状态
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<PhoneStatusCheckRespBody> checkPhoneStatus(@Field("type") String type,
                                                          @Field("user_id") String userId,
                                                          @Field("phone") String phoneNumber,
                                                          @Field("token") String token);


    /**
     * 通过手机号发送好友请求
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<CoachPlatformCommonBody> addFriendshipByPhone(@Field("type") String type,
                                                             @Field("phone") String id_partner,
                                                             @Field("text") String message,
                                                             @Field("user_id") String id_u,
                                                             @Field("token") String token);


    /**
     * list2 is declared before list1: the second argument, id_partner, fills list2 and the third,
     * id_u, fills list1.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> deleteFriendship(@Field("type") String type,
                                                 @Field("list2") String id_partner,
                                                 @Field("list1") String id_u,
                                                 @Field("count") int count,
                                                 @Field("token") String token);


    /**
     * Nine String slots: list1 to list3 take id_u_l, cellPhone_l and id_u_s, and list4 to list9
     * take player fields. Numeric values such as height_l are passed already formatted as text.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> updateSelfAsPlayerInfo(@Field("type") String type,
                                                           @Field("list1") String id_u_l,
                                                           @Field("list2") String cellPhone_l,
                                                           @Field("list3") String id_u_s,
                                                           @Field("list4") String imgIcon_l,
                                                           @Field("list5") String nickName_l,
                                                           @Field("list6") String bestPosition_l,
                                                           @Field("list7") String gender_l,
                                                           @Field("list8") String experience_l,
                                                           @Field("list9") String height_l,
                                                           @Field("count") int count,
                                                           @Field("token") String token);


    /**
     * Sends three user ids, id_u_c, id_u_s and id_u_o, in list1 to list3, and returns a
     * ChatStatusBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<ChatStatusBody> getChatStatus(@Field("type") String type,
                                         @Field("list1") String id_u_c,
                                         @Field("list2") String id_u_s,
                                         @Field("list3") String id_u_o,
                                         @Field("count") int count,
                                         @Field("token") String token);

    /**
     * Two adjacent int parameters: count_friend fills list2 and count fills the count field.
     * Swapping them still compiles.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<RelativeFriendsRespBody> loadRelativeFriendList(@Field("type") String type,
                                                               @Field("list1") String cellPhone,
                                                               @Field("list2") int count_friend,
                                                               @Field("count") int count,
                                                               @Field("token") String token);

    /**
     * list1 holds id_u and list2 id_u_s; the reply is a raw string map.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> agreeWithCommentImpression(@Field("type") String type,
                                                               @Field("list1") String id_u,
                                                               @Field("list2") String id_u_s,
                                                               @Field("count") int count,
                                                               @Field("token") String token);


    /**
     * pos is a String in list3, so the caller writes any position as text, for example "3".
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> updatePermissionTag(@Field("type") String type,
                                                          @Field("list1") String id_u,
                                                          @Field("list2") String tagName,
                                                          @Field("list3") String pos,
                                                          @Field("count") int count,
                                                          @Field("token") String token);


    /**
     * Has exactly the same parameters and path as cancelUserPraise below, so only the type value
     * passed decides which action the body describes.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> onUserPraised(@Field("type") String type,
                                                  @Field("list1") String type_praise,
                                                  @Field("list2") String id_u_p_praise,
                                                  @Field("count") int count,
                                                  @Field("token") String token);

    /**
     * Mirrors onUserPraised field for field; pass the matching type string, since the compiler
     * cannot tell the two requests apart.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> cancelUserPraise(@Field("type") String type,
                                                  @Field("list1") String type_praise,
                                                  @Field("list2") String id_u_p_praise,
                                                  @Field("count") int count,
                                                  @Field("token") String token);


    /**
     * Sends the applicant id in list1, the target id in list2 and the message in list3.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> sendFriendshipRequest(@Field("type") String type,
                                                       @Field("list1") String id_u_f_r_applicant,
                                                       @Field("list2") String id_u_f_r_target,
                                                       @Field("list3") String message,
                                                       @Field("count") int count,
                                                       @Field("token") String token);

    /**
     * Shares its full signature and path with tryQuitGroup, including the id_u_leader and
     * id_u_member slots; only the type value separates the two requests.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> acceptFriendshipRequest(@Field("type") String type,
                                                          @Field("list1") String id_u_leader,
                                                          @Field("list2") String id_u_member,
                                                          @Field("count") int count,
                                                          @Field("token") String token);


    /**
     * Sends one user id in list1 and decodes the reply into LimitLoginBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<LimitLoginBody> checkLimit(@Field("type") String type,
                                            @Field("list1") String id_u,
                                            @Field("count") int count,
                                            @Field("token") String token);

    /**
     * Five String slots are followed by an int in list6 (type_target), written as decimal text, so
     * 1 becomes list6=1.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> addToReportList(@Field("type") String type,
                                          @Field("list1") String type_report,
                                          @Field("list2") String reporter_report,
                                          @Field("list3") String content_report,
                                          @Field("list4") String reported_report,
                                          @Field("list5") String target_report,
                                          @Field("list6") int type_target,
                                          @Field("count") int count,
                                          @Field("token") String token);


    /**
     * Same shape as acceptFriendshipRequest: id_u_leader in list1 and id_u_member in list2,
     * returned as a string map.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String, String>> tryQuitGroup(@Field("type") String type,
                                        @Field("list1") String id_u_leader,
                                        @Field("list2") String id_u_member,
                                        @Field("count") int count,
                                        @Field("token") String token);



}
