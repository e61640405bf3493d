// Stand-in for the WeChat SDK's WXAPIFactory: a payment comes back to the app's wxapi.WXPayEntryActivity as cancelled (errCode -2); only answerPaidForTest(true) makes it answer paid (0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    // 5: 支付
    private static final int COMMAND_PAY_BY_WX = 5;
    private static volatile boolean paid;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            // 0x22000001: 支持支付的最低版本
            @Override
            public int getWXAppSupportAPI() {
                // Fixed in this stub; the WeChat SDK reports the installed WeChat's supported API
                // level, and 0 when WeChat is missing.
                return 0x22000001;
            }

            // 如同微信：支付结束后打开应用的 wxapi.WXPayEntryActivity 送回结果
            @Override
            public boolean sendReq(BaseReq req) {
                // The request's content is ignored here; the WeChat SDK hands it to WeChat.
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, COMMAND_PAY_BY_WX)
                        .putExtra(EXTRA_ERR_CODE, paid ? 0 : -2)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
