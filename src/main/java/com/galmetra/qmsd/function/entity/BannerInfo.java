/*
 * Read-only data for one home banner: its image plus a detail page title and address.
 */
package com.galmetra.qmsd.function.entity;

/**
 * 首页轮播图
 */
public class BannerInfo {
    private String picUrl; // 图片地址
    private String title; // 详情页标题
    private String content; // 详情页地址，为空时点击无反应

    public String getPicUrl() {
        return picUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
