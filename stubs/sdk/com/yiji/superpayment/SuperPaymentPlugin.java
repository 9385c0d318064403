// Stand-in for the Yiji payment plugin (com.yiji.superpayment.SuperPaymentPlugin). Billing is not
// rebuilt: every payment answers unpaid, through the caller's onActivityResult for its request code.
// Only a test in this package may change the answer.
package com.yiji.superpayment;

import android.app.Activity;
import android.content.Intent;

public class SuperPaymentPlugin {
    /** The answer SuperPaymentActivity returns: 10 would mean paid, 11 failed without a message. */
    static int resultCode = 12;
    static String resultMessage = "支付未完成";

    public static void startPayment(Activity activity, int payType, String tradeNo, int source,
                                    String partnerId, String userId, String extra, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SuperPaymentActivity.class), requestCode);
    }
}
