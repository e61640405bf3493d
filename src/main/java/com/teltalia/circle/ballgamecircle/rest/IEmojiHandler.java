/*
 * Declares a Retrofit service whose one call form-posts type and token to /main_teltalia and emits
 * the emoji-list reply as an EmojiInfoBody through an RxJava Observable.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.EmojiInfoBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface IEmojiHandler {

    /**
     * 获取表情列表
     * @param type
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<EmojiInfoBody> loadEmoji(@Field("type") String type,
                                        @Field("token") String token);
}
