/*
 * Repayment summary plus the per-period plan. Being Serializable, the whole object, list included,
 * can be put in a Bundle.
 */
package com.galmetra.qmsd.function.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 当前借款的还款信息和还款计划
 */
public class PaybackInfo implements Serializable {

    /**
     * Keep this value stable; changing it makes copies serialized with the old value fail to load
     * with InvalidClassException.
     */
    private static final long serialVersionUID = -6230585137401853712L;
    private double paybackSum; // 待还总额，大于0时才可还款
    private String dateLimit; // 还款日
    private int totalSum; // 借款金额，也是逾期费上限
    private double overdueScale; // 逾期费率（百分数）
    /**
     * Read together with totalPeriods to show progress, e.g. 2 of 6 periods repaid.
     */
    private int paybackOverPeriods; // 已还期数
    private int totalPeriods; // 总期数
    private double serveRate; // 服务费率
    private double interestRate; // 利率
    private int productId; // 产品id
    /**
     * Initialised to an empty ArrayList. PaybackItem must stay Serializable, or serializing this
     * object throws NotSerializableException.
     */
    private List<PaybackItem> paybackItemList;

    public PaybackInfo() {
        paybackItemList = new ArrayList<>();
    }

    public double getPaybackSum() {
        return paybackSum;
    }

    public String getDateLimit() {
        return dateLimit;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public double getOverdueScale() {
        return overdueScale;
    }

    public int getPaybackOverPeriods() {
        return paybackOverPeriods;
    }

    public int getTotalPeriods() {
        return totalPeriods;
    }

    public double getServeRate() {
        return serveRate;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public int getProductId() {
        return productId;
    }

    public List<PaybackItem> getPaybackItemList() {
        return paybackItemList;
    }
}
