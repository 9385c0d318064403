/*
 * Parses text into a JSONObject that is never null; a JSONException or NullPointerException while
 * parsing yields an empty object.
 */
package com.galmetra.qmsd.function.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付结果处理辅助类
 */
public class BaseHelper {

    /**
     * 字符串转为JSONObject，为空或格式错误时返回空对象
     */
    public static JSONObject string2JSON(String str) {
        try {
            return new JSONObject(str);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }
}
