// Stand-in for Paymentwall's payment screen (com.paymentwall.pwunifiedsdk.core). It answers at once with
// result code 5 (user cancelled: nothing is paid), or 1 (successful) when a test called setTestSuccess for
// this payment.
package com.paymentwall.pwunifiedsdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class PaymentSelectionActivity extends Activity {
    public static final int RESULT_SUCCESSFUL = 1;
    public static final int RESULT_CANCEL = 5;

    private static boolean testSuccess;

    /** Test hook: the next payment screen answers successful (once). */
    public static void setTestSuccess() {
        testSuccess = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnifiedRequest request = (UnifiedRequest) getIntent().getSerializableExtra("request_message");
        int result = testSuccess ? RESULT_SUCCESSFUL : RESULT_CANCEL;
        testSuccess = false;
        Log.d("PaymentSelection", "item " + (request != null ? request.getItemId() + " " + request.getAmount() : null) + " -> " + result);
        setResult(result);
        finish();
    }
}
