/*
 * Read-only ticker entry; every value stays a string, and shortening the name for display is up to
 * the caller.
 */
package com.galmetra.qmsd.function.entity;

/**
 * 首页滚动显示的借款成功消息
 */
public class LoanMsg {
    private String name; // 借款人姓名，显示时只保留首字
    private String money; // 借款金额
    private String date; // 借款时间

    public String getName() {
        return name;
    }

    public String getMoney() {
        return money;
    }

    public String getDate() {
        return date;
    }
}
