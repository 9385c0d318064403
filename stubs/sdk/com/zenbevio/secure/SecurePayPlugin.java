// Stand-in for the secure-pay SDK (the one whose R is com.zenbevio.secure.R) that MobileSecurePayer
// hands repayments and card signing to. Billing is not rebuilt: every order answers unpaid. Only a
// test in this package may change the answer.
package com.zenbevio.secure;

import android.app.Activity;

public class SecurePayPlugin {
    /** The result JSON; a "ret_code" of "0000" would mean paid. */
    static String result = "{\"ret_code\":\"1006\",\"ret_msg\":\"用户未完成支付\"}";

    /** Pays or signs the order synchronously (call it off the main thread); returns the result JSON. */
    public static String pay(String orderInfo, Activity activity, boolean isSign) {
        return result;
    }
}
