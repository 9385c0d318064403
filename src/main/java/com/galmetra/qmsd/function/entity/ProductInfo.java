/*
 * Read-only product data with no initialisers, so any field the source leaves unset is null, or 0
 * for numbers.
 */
package com.galmetra.qmsd.function.entity;

import java.util.List;

/**
 * 贷款产品；借款页的产品卡片和发现页的其他产品共用
 */
public class ProductInfo {
    private String id; // 产品id
    private String name; // 产品名
    /**
     * Null when the data lacks it, so check it before taking the first two entries.
     */
    private List<String> condition; // 申请条件，卡片上最多显示前两条
    /**
     * Kept as text; a caller that needs numbers must split at '-', so "500-3000" gives 500 and
     * 3000.
     */
    private String limit; // 额度范围，格式"最小-最大"，如"500-3000"
    private int periods; // 期数
    private double serveRate; // 服务费率
    private double interest_scale; // 利率
    private String contentUrl; // 产品详情页路径
    private String title; // 其他产品：标题
    private String description; // 其他产品：描述
    private String imgUrl; // 其他产品：图标地址

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getCondition() {
        return condition;
    }

    public String getLimit() {
        return limit;
    }

    public int getPeriods() {
        return periods;
    }

    public double getServeRate() {
        return serveRate;
    }

    public double getInterest_scale() {
        return interest_scale;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
