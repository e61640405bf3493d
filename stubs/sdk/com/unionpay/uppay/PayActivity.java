// Stand-in for the UnionPay plugin's PayActivity: returns pay_result "cancel" at once; only answerPaidForTest(true) makes it return "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    private static volatile boolean paid;

    public static void answerPaidForTest(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives only "success" or "cancel", with no payment screen; the UnionPay plugin can also
        // give "fail".
        setResult(RESULT_OK, new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
        finish();
    }
}
