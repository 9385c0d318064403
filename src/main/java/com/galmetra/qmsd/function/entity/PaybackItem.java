/*
 * One read-only period of a repayment plan. status holds a PaybackStatus code, and deduct_status
 * holds a separate debit code.
 */
package com.galmetra.qmsd.function.entity;

import java.io.Serializable;

/**
 * 还款计划中的一期；在还款、续借页面之间通过Bundle传递
 */
public class PaybackItem implements Serializable {

    /**
     * Keep stable; a change breaks loading of copies serialized with the old value.
     */
    private static final long serialVersionUID = 2914377506315282816L;
    private String id; // 还款计划单号，支付时作为schedule_order_no
    private String date; // 本期还款日
    private double needPayBackSum; // 本期应还金额（含逾期费）
    private double baseSum; // 本期本金
    private double paiedSum; // 本期已还金额
    /**
     * For example, 4 means PaidUp and 1 means Overdue; compare with PaybackStatus.intValue rather
     * than with literals.
     */
    private int status; // 还款状态，取值见AppConstants.PaybackStatus
    private String statusStr; // 还款状态文字
    private int deduct_status; // 扣款状态：0无 1处理中 2失败

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public double getNeedPayBackSum() {
        return needPayBackSum;
    }

    public double getBaseSum() {
        return baseSum;
    }

    public double getPaiedSum() {
        return paiedSum;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public int getDeduct_status() {
        return deduct_status;
    }
}
