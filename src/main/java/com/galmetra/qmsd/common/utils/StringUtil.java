/*
 * Checks that a string is an 11-digit mainland mobile number; a number starting 13 passes, while
 * one starting 12 fails on its second digit.
 */
package com.galmetra.qmsd.common.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class StringUtil {

    /** 大陆手机号：1开头，第二位3-9，共11位 */
    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为11位手机号码
     */
    public static boolean isMobilePhone(String phone) {
        return !TextUtils.isEmpty(phone) && MOBILE_PHONE.matcher(phone).matches();
    }
}
