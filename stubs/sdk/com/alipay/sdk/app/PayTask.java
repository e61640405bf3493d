// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so pay() answers "cancelled by the user" (6001); only answerPaidForTest(true) makes it answer paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Fixed answer, no payment screen, unlike the real SDK.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};result={" + orderInfo + "&success=\"true\"};memo={}";
        }
        return "resultStatus={6001};result={};memo={用户中途取消}";
    }
}
