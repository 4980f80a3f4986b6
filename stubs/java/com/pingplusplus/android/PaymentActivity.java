// Stand-in for the Ping++ payment SDK's PaymentActivity (billing service, not rebuilt): it takes no payment and answers "fail".
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opened with the charge in the extra "com.pingplusplus.android.PaymentActivity.CHARGE"; answers RESULT_OK, "pay_result". */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        finish();
    }
}
