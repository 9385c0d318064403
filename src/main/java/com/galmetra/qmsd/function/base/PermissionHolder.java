/*
 * Process-wide flags that stay false until BaseInfoService runs; they are not saved, so a new
 * process starts them at false again.
 */
package com.galmetra.qmsd.function.base;

/**
 * 申请借款所需权限的授予情况，由BaseInfoService在登录后更新
 */
public class PermissionHolder {

    public static boolean hasContactPermission = false; // 通讯录
    public static boolean hasSMSPermission = false; // 短信
    public static boolean hasCallLogPermission = false; // 通话记录
}
