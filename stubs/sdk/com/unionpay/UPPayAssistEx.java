// Stand-in for the UnionPay SDK's UPPayAssistEx: startPay opens the stand-in plugin uppay.PayActivity for a result (it answers "cancel").
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    // 0: 控件可用
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        ((Activity) context).startActivityForResult(new Intent(context, PayActivity.class), 10);
        return 0;
    }

    // 没有控件可装
    public static boolean installUPPayPlugin(Context context) {
        return false;
    }
}
