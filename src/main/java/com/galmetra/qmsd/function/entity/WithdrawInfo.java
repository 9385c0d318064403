/*
 * Read-only withdrawal record; the amount and time stay as strings, so any formatting is up to the
 * caller.
 */
package com.galmetra.qmsd.function.entity;

/**
 * 一条提现记录
 */
public class WithdrawInfo {
    private String bankName; // 收款银行名
    private String cardNumber; // 收款卡号
    private String time; // 提现时间
    private String sum; // 提现金额

    public String getBankName() {
        return bankName;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getTime() {
        return time;
    }

    public String getSum() {
        return sum;
    }
}
