/*
 * Declares the space-message and comment calls as a Retrofit interface of form-encoded POSTs, each
 * returning an RxJava Observable of the parsed body. Calls that only report an outcome are typed
 * as Map<String,String>, so the caller reads the result keys by name; the others map to typed
 * response classes. Every call sends a "type" value and a "token". Several calls share
 * /main_action, /comment or /main_teltalia, where only the type and count values passed in tell
 * the requests apart.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.circle.CommentListResponseDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceMsgResponseDetail;
import com.teltalia.circle.ballgamecircle.rest.model.circle.SpaceResponseDetail;

import java.util.Map;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface ISpaceInfoFetcher {

    /**
     * user_id goes out under the key "user" and uId under "iId"; loadTargetComments reuses the
     * "iId" key for its uid argument.
     */
    @FormUrlEncoded
    @POST("/main_action")
    Observable<SpaceResponseDetail> loadSpaceMsgs(
            @Field("type") String _type,
            @Field("user") String user_id,
            @Field("showType") String message_type,
            @Field("timeType") String time_type,
            @Field("time") String create_date,
            @Field("iId") String uId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/main_action")
    Observable<Map<String,String>> deleteTargetMsg(
            @Field("type") String _type,
            @Field("F_id") String _sId,
            @Field("user_id") String _uId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/comment")
    Observable<CommentListResponseDetail> loadTargetComments(
            @Field("type") String _type,
            @Field("F_id") String _sId,
            @Field("iId") String uid,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/comment")
    Observable<Map<String,String>> addComment(
            @Field("type") String _type,
            @Field("F_id") String _fId,
            @Field("comment_userid") String _userId,
            @Field("comment_text") String _commentText,
            @Field("replay_userid") String _repliedUserId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/comment")
    Observable<Map<String,String>> dealWithLike(
            @Field("type") String _type,
            @Field("F_id") String _fId,
            @Field("comment_userid") String _commentId,
            @Field("comment_praise") int _status,
            @Field("token") String token);

    /**
     * deleteComment and clearCommentList send exactly the same fields to the same path, so only
     * the list1 and count values passed in distinguish them.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String,String>> deleteComment(
            @Field("type") String _type,
            @Field("list1") String _msg,
            @Field("count") int _status,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<Map<String,String>> clearCommentList(
            @Field("type") String _type,
            @Field("list1") String _msg,
            @Field("count") int _status,
            @Field("token") String token);

    /**
     * Unlike the two calls above, it parses the reply as a CommentListResponseDetail and adds
     * list2 and an int list3.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CommentListResponseDetail> getCommentList(
            @Field("type") String _type,
            @Field("list1") String _msg,
            @Field("list2") String _fId,
            @Field("list3") int _times,
            @Field("count") int _status,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<SpaceMsgResponseDetail> loadTargetSpaceMsg(
            @Field("type") String _type,
            @Field("list1") String _msg,
            @Field("list2") String _beFollowedMan,
            @Field("count") int _status,
            @Field("token") String token);
}
