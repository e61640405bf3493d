/*
 * Declares the payment calls as a Retrofit interface: each method sends a form-encoded POST and
 * returns an RxJava Observable that emits the reply parsed into its body class. Every call carries
 * a "type" field and a "token" field. Methods that share a path (/mainpay, /weixin, /union) differ
 * only in their other fields and in the type value the caller passes. The union calls getTnOrder
 * and confirmOrder both take merId and txnTime, so a caller supplies those values to each.
 */
package com.teltalia.circle.ballgamecircle.rest;

import com.teltalia.circle.ballgamecircle.rest.model.payBody.AliPayOrderBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.PayCommonResult;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.TnOrderBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.UnionPayMerIdBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.WeChatKeyBody;
import com.teltalia.circle.ballgamecircle.rest.model.payBody.WeChatOrderBody;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import rx.Observable;

public interface IPayInfoHandler {
    /**
     * The vip type argument goes out under the form key "alipay", not under the "vip_type" key
     * that the WeChat and union calls use.
     */
    @FormUrlEncoded
    @POST("/mainpay")
    Observable<AliPayOrderBody> loadAliPayOrderInfo(
            @Field("type") String _type,
            @Field("subject") String _subject,
            @Field("body") String _body,
            @Field("price") String _price,
            @Field("alipay") int _vip_type,
            @Field("user_id") String uid,
            @Field("token") String token
    );

    @FormUrlEncoded
    @POST("/weixin")
    Observable<WeChatOrderBody> loadWeChatPayOrder(
            @Field("type") String _type,
            @Field("body") String _spaceName,
            @Field("attach") String _spaceNum,
            @Field("total_fee") int _moneyCount,
            @Field("spbill_ip") String _spbill_ip,
            @Field("vip_type") int _vipType,
            @Field("user_id") String uid,
            @Field("token") String token);

    /**
     * Posts to the same /weixin path as loadWeChatPayOrder but sends only type and token, so the
     * type value is what separates the two requests.
     */
    @FormUrlEncoded
    @POST("/weixin")
    Observable<WeChatKeyBody> loadWeChatPayKey(
            @Field("type") String _type,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/mainpay")
    Observable<UnionPayMerIdBody> loadMerId(
            @Field("type") String _type,
            @Field("token") String token);

    /**
     * The amount goes out as a String here, while the WeChat call sends total_fee as an int.
     */
    @FormUrlEncoded
    @POST("/union")
    Observable<TnOrderBody> getTnOrder(
            @Field("type") String _type,
            @Field("merId") String _merId,
            @Field("txnTime") String _txnTime,
            @Field("txnAmt") String _txnAmt,
            @Field("vip_type") int _vipType,
            @Field("user_id") String uid,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/union")
    Observable<PayCommonResult> confirmOrder(
            @Field("type") String _type,
            @Field("merId") String _merId,
            @Field("txnTime") String _txnTime,
            @Field("orderId") String _orderId,
            @Field("token") String token);

    @FormUrlEncoded
    @POST("/union")
    Observable<PayCommonResult> verifyPayResult(
            @Field("type") String _type,
            @Field("verify_data") String _signStr,
            @Field("token") String token);

    /**
     * Uses the generic list1 to list4 and count keys, the same shape as the /main_teltalia calls
     * in ISpaceInfoFetcher.
     */
    @FormUrlEncoded
    @POST("/main_teltalia")
    Observable<PayCommonResult> loadAliPayInfo(
            @Field("type") String _type,
            @Field("list1") String _msg,
            @Field("list2") String _alipay_orderId,
            @Field("list3") String _real_orderId,
            @Field("list4") String _alipay_orderStatus,
            @Field("count") int _status,
            @Field("token") String token);
}
