/*
 * Receives WeChat payment results. On creation it fetches the WeChat app id from the server on an
 * IO thread, then on the main thread builds the WeChat API with that id and hands it the launching
 * intent. The SDK then calls onResp: a cancelled payment shows a toast, and any other pay result
 * is announced through a local broadcast. The activity finishes in both cases. Intents that arrive
 * before the key loads are only stored with setIntent, and the later getIntent call picks up the
 * newest one.
 */
package com.teltalia.circle.ballgamecircle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.teltalia.circle.ballgamecircle.rest.model.payBody.WeChatKeyBody;
import com.teltalia.circle.ballgamecircle.socket.SocketChatService;
import com.teltalia.circle.ballgamecircle.util.RestManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeChatPay();
    }

    private void initWeChatPay() {
        RestManager.getIPayInfoHandler().loadWeChatPayKey("get", SocketChatService.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WeChatKeyBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(WeChatKeyBody weChatKeyBody) {
                        // Only code "0" creates the API. Any other code, or an error, leaves api
                        // null, so no payment result is processed.
                        if ("0".equals(weChatKeyBody.getCode())) {
                            api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this,weChatKeyBody.getData().getAppid());
                            // Handing over the intent makes the SDK call onReq or onResp on this
                            // activity.
                            api.handleIntent(getIntent(), WXPayEntryActivity.this);
                        }
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // the API is only created once the pay key has been loaded
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: pay response
        if (resp.getType() == 5) {
            // An errCode of -2 is treated as the user cancelling the payment.
            if (-2 == resp.errCode) {
                Toast.makeText(getApplicationContext(), "您已经取消了支付", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Sent for every result other than -2, failures included. The intent carries no
                // extras, so receivers get no error code.
                Intent i = new Intent("com.friendscircle.vip.wxpay");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                finish();
            }
        }
    }
}
