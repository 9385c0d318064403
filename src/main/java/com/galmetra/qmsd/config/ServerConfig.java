/*
 * Resolves three base addresses once, when the class loads; as static final fields they ignore
 * later changes to qmsd.server, and each default ends in '/' so relative method paths join
 * cleanly.
 */
package com.galmetra.qmsd.config;

/**
 * 服务器地址配置
 * 系统属性 qmsd.server 设置后，三个地址都指向它；未设置时用各自的默认地址
 */
public class ServerConfig {

    private static final String SERVER_PROPERTY = "qmsd.server";

    /** 业务接口地址 */
    public static final String SERVICE_HOST = System.getProperty(SERVER_PROPERTY, "https://api.service.example/");

    /** 文件上传及图片验证码地址 */
    public static final String API_HOST = System.getProperty(SERVER_PROPERTY, "https://api.example/");

    /** 产品及发现页面地址 */
    public static final String LENDER_HOST = System.getProperty(SERVER_PROPERTY, "https://api.lender.example/");
}
