package com.galmetra.qmsd.function.entity;

/**
 * 一笔借款申请及其进度
 */
public class LoanProgress {
    private String date; // 申请日期
    private String name; // 产品名
    private int period; // 借款期数
    private int periodLength; // 每期天数
    private String sum; // 借款额度
    private String paybackDate; // 还款日，未放款时为空
    private int state; // 申请状态码：10等待审核 20审核中 21拒绝 22一周后进件 30等待放款 31已打款 32放款失败 37/38完成 99放弃

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public int getPeriod() {
        return period;
    }

    public int getPeriodLength() {
        return periodLength;
    }

    public String getSum() {
        return sum;
    }

    public String getPaybackDate() {
        return paybackDate;
    }

    public int getState() {
        return state;
    }
}
