/*
 * Reads a payment result map into three fields once, at construction; nothing changes them
 * afterwards.
 */
package com.galmetra.qmsd.function.entity;

import java.util.Map;

/**
 * 支付宝支付结果，由PayTask.payV2返回的Map构造；resultStatus为"9000"表示支付成功
 */
public class PayResult {
    private String resultStatus; // 结果码
    private String resultInfo; // 支付结果数据
    private String memo; // 结果描述

    /**
     * A missing key leaves its field null, and a null map throws NullPointerException.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        // The map key "result", not "resultInfo", feeds resultInfo.
        resultInfo = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultInfo() {
        return resultInfo;
    }
}
