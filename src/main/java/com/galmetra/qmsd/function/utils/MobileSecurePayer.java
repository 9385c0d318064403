package com.galmetra.qmsd.function.utils;

import android.app.Activity;
import android.os.Handler;

import com.zenbevio.secure.SecurePayPlugin;

/**
 * 安全支付：在工作线程调用安全支付SDK，结果JSON字符串通过调用方的Handler以调用方的what发回
 */
public class MobileSecurePayer {

    /**
     * 还款/付款
     *
     * @param orderInfo  服务器返回的订单信息
     * @param callback   接收结果的Handler
     * @param what       结果消息的what
     * @param activity   发起支付的界面
     * @param isTestMode 是否测试环境（SDK替身不区分）
     */
    public void payRepayment(String orderInfo, Handler callback, int what, Activity activity, boolean isTestMode) {
        pay(orderInfo, callback, what, activity, false);
    }

    /**
     * 银行卡签约
     *
     * @param signInfo   服务器返回的签约信息
     * @param callback   接收结果的Handler
     * @param what       结果消息的what
     * @param activity   发起签约的界面
     * @param isTestMode 是否测试环境（SDK替身不区分）
     */
    public void payRepaySign(String signInfo, Handler callback, int what, Activity activity, boolean isTestMode) {
        pay(signInfo, callback, what, activity, true);
    }

    private void pay(final String orderInfo, final Handler callback, final int what, final Activity activity, final boolean isSign) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = SecurePayPlugin.pay(orderInfo, activity, isSign);
                callback.sendMessage(callback.obtainMessage(what, result));
            }
        }).start();
    }
}
