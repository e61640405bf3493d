/*
 * Declares a Retrofit service for the coach platform, covering course check-in, comments,
 * attendance, applications, coach lists and details, course creation and deletion, student reviews
 * and profile data. Four calls post to /coach and the rest post to /main_teltalia. Each sends a
 * form-encoded body with a type field, positional keys list1, list2 and onward, a count field and
 * a token. Retrofit generates the implementation from the annotations, and each method returns an
 * RxJava Observable that sends the request on subscribe and emits the reply converted into a
 * CoachPlatform body model.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCoachInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCommonBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformCourseDetailInfoBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformDetailBody;
import com.teltalia.circle.ballgamecircle.rest.model.function.CoachPlatformStudentCommentBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

/**
 * The wire keys are generic list1 to listN, so the Java parameter names are the only record of
 * what each slot means. Renaming a parameter changes nothing on the wire. Moving an annotation or
 * reordering arguments at a call site changes what the server gets under each key.
 */
public interface ICoachPlatformModuleHandler {
    /**
     * Posts two string slots, list1 and list2, with count and token to /coach. confirmAttend sends
     * exactly the same key set to the same path, so on the wire only the type value the caller
     * passes tells the two apart.
     */
    @FormUrlEncoded
    @POST("/coach")
    Observable<CoachPlatformCommonBody> checkInCourse(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("list2") String list2,
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * Uses the same /coach shape as checkInCourse widened to four string slots, list1 to list4,
     * each sent under its positional key.
     */
    @FormUrlEncoded
    @POST("/coach")
    Observable<CoachPlatformCommonBody> commentCourse(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("list2") String list2,
                                                      @Field("list3") String list3,
                                                      @Field("list4") String list4,
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * Returns the same CoachPlatformCommonBody as checkInCourse for an identical request layout.
     */
    @FormUrlEncoded
    @POST("/coach")
    Observable<CoachPlatformCommonBody> confirmAttend(@Field("type") String type,
                                                      @Field("list1") String list1,
                                                      @Field("list2") String list2,
                                                      @Field("count") int count,
                                                      @Field("token") String token);

    /**
     * Unlike the other load methods, this one posts to /coach. It sends three string slots and
     * reads the reply as CoachPlatformCommonBody.
     */
    @FormUrlEncoded
    @POST("/coach")
    Observable<CoachPlatformCommonBody> loadApplyCourseResult(@Field("type") String type,
                                                              @Field("list1") String list1,
                                                              @Field("list2") String list2,
                                                              @Field("list3") String list3,
                                                              @Field("count") int count,
                                                              @Field("token") String token);

    /**
     * Sends theme_id as list1 and the three int scores as list2 to list4, then evaluation,
     * alertWho, type_text and title as list5 to list8. A skill score of 5 goes out as list2=5.
     * Here theme_id is a String in list1, but loadStudentCommentList takes it as an int in list3.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> loadAddStudentCommentResult(@Field("type") String type,
                                                                    @Field("list1") String theme_id,
                                                                    @Field("list2") int teaching_skills,
                                                                    @Field("list3") int teaching_attitude,
                                                                    @Field("list4") int coaching_effect,
                                                                    @Field("list5") String evaluation,
                                                                    @Field("list6") String alertWho,
                                                                    @Field("list7") String type_text,
                                                                    @Field("list8") String title,
                                                                    @Field("count") int count,
                                                                    @Field("token") String token);

    /**
     * Sends username, phone, content, flag and img_url as list1 to list5. img_url is a plain text
     * field, so the body carries no file data.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> loadCoachAuthenticationResult(@Field("type") String type,
                                                                      @Field("list1") String username,
                                                                      @Field("list2") String phone,
                                                                      @Field("list3") String content,
                                                                      @Field("list4") String flag,
                                                                      @Field("list5") String img_url,
                                                                      @Field("count") int count,
                                                                      @Field("token") String token);

    /**
     * Sends user_id, flag and count_all as list1 to list3. count_all is an int here, but in
     * loadCreateCourseResult it is a String in list18.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCourseBody> loadCoachCourseList(@Field("type") String type,
                                                            @Field("list1") String user_id,
                                                            @Field("list2") String flag,
                                                            @Field("list3") int count_all,
                                                            @Field("count") int count,
                                                            @Field("token") String token);

    /**
     * Sends teacher_id as its only slot, list1, and reads the reply as CoachPlatformCoachInfoBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCoachInfoBody> loadCoachInfoBody(@Field("type") String type,
                                                             @Field("list1") String teacher_id,
                                                             @Field("count") int count,
                                                             @Field("token") String token);

    /**
     * Sends teacher_id in list1 and tpl_id in list2. loadCourseDetailInfoResult also sends tpl_id
     * in list2 but puts flag in list1, so list1 means different things on these two calls.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformDetailBody> loadCoachPlatformDetailBody(@Field("type") String type,
                                                                    @Field("list1") String teacher_id,
                                                                    @Field("list2") String tpl_id,
                                                                    @Field("count") int count,
                                                                    @Field("token") String token);

    /**
     * Sends lat and lon as strings in list1 and list2, city in list3, coach_level as int text in
     * list4 and flag in list5. Coordinates are sent exactly as the caller formats them, without
     * parsing or rounding.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformBody> loadCoachPlatformList(@Field("type") String type,
                                                        @Field("list1") String lat,
                                                        @Field("list2") String lon,
                                                        @Field("list3") String city,
                                                        @Field("list4") int coach_level,
                                                        @Field("list5") String flag,
                                                        @Field("count") int count,
                                                        @Field("token") String token);

    /**
     * Returns CoachPlatformCourseDetailInfoBody rather than the CoachPlatformDetailBody of the
     * teacher-based detail call, so the two replies are read through different models.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCourseDetailInfoBody> loadCourseDetailInfoResult(@Field("type") String type,
                                                                             @Field("list1") String flag,
                                                                             @Field("list2") String tpl_id,
                                                                             @Field("count") int count,
                                                                             @Field("token") String token);

    /**
     * This is the widest call, with nineteen String slots from coach_title in list1 to
     * coach_del_id in list19, plus type, count and token, for 22 arguments in all. Price, flag and
     * count_all are Strings too, so a misordered argument still compiles and lands under the wrong
     * key.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> loadCreateCourseResult(@Field("type") String type,
                                                               @Field("list1") String coach_title,
                                                               @Field("list2") String coach_image,
                                                               @Field("list3") String coach_address,
                                                               @Field("list4") String coach_latlon,
                                                               @Field("list5") String coach_marker,
                                                               @Field("list6") String coach_class,
                                                               @Field("list7") String coach_free,
                                                               @Field("list8") String coach_price,
                                                               @Field("list9") String coach_user_status,
                                                               @Field("list10") String coach_user_input,
                                                               @Field("list11") String coach_family,
                                                               @Field("list12") String coach_require,
                                                               @Field("list13") String coach_pay,
                                                               @Field("list14") String coach_user_contact,
                                                               @Field("list15") String coach_description,
                                                               @Field("list16") String friends,
                                                               @Field("list17") String flag,
                                                               @Field("list18") String count_all,
                                                               @Field("list19") String coach_del_id,
                                                               @Field("count") int count,
                                                               @Field("token") String token);

    /**
     * Sends one slot, tpl_id as list1, and reads the reply as the shared CoachPlatformCommonBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> loadDeleteOwnResult(@Field("type") String type,
                                                            @Field("list1") String tpl_id,
                                                            @Field("count") int count,
                                                            @Field("token") String token);

    /**
     * Sends lat and lon as strings in list1 and list2 and theme_id as an int in list3. The result
     * is read as CoachPlatformStudentCommentBody.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformStudentCommentBody> loadStudentCommentList(@Field("type") String type,
                                                                       @Field("list1") String lat,
                                                                       @Field("list2") String lon,
                                                                       @Field("list3") int theme_id,
                                                                       @Field("count") int count,
                                                                       @Field("token") String token);

    /**
     * Keeps the wire names list1 to list3 as its parameter names, so only the caller gives each
     * slot and the type value any meaning.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<CoachPlatformCommonBody> addProfile(@Field("type") String type,
                                                   @Field("list1") String list1,
                                                   @Field("list2") String list2,
                                                   @Field("list3") String list3,
                                                   @Field("count") int count,
                                                   @Field("token") String token);

}
