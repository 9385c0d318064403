package com.zenbevio.secure;

/** Lets tests switch the secure-pay stand-in (SecurePayPlugin) to paid, and back. */
public final class SecurePayAnswer {

    private static final String UNPAID = SecurePayPlugin.result;

    public static void paid() {
        SecurePayPlugin.result = "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
    }

    public static void unpaid() {
        SecurePayPlugin.result = UNPAID;
    }
}
