// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask). Billing is not rebuilt: every
// order answers unpaid. Only a test in this package may change the answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The answer to payV2; "9000" would mean paid. */
    static String resultStatus = "6001";
    static String memo = "用户中途取消";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Pays the order synchronously (call it off the main thread) and returns the result fields. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", memo);
        return result;
    }
}
