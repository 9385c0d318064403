package com.galmetra.qmsd.common;

/**
 * 全局常量
 */
public class Constant {

    /** 广播：刷新认证状态 */
    public static final String REFRESH_AUTH_STATUS_ACTION = "com.galmetra.qmsd.action.REFRESH_AUTH_STATUS";

    /** 广播：刷新个人中心 */
    public static final String REFRESH_PROFILE_ACTION = "com.galmetra.qmsd.action.REFRESH_PROFILE";
}
