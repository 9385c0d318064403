/*
 * Reads the status bar height from the framework's dimen resource and builds a Gson whose Double
 * and double values go through DoubleTypeAdapter4Gson.
 */
package com.galmetra.qmsd.common.utils;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 系统工具类
 */
public class SystemUtil {

    /**
     * 状态栏高度（像素），取不到时为0
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * double类型按两位小数序列化的Gson
     */
    public static Gson newGsonInstance() {
        // One adapter instance serves both the boxed and the primitive type, so fields of either
        // kind serialize the same way.
        DoubleTypeAdapter4Gson doubleAdapter = new DoubleTypeAdapter4Gson();
        return new GsonBuilder()
                .registerTypeAdapter(Double.class, doubleAdapter)
                .registerTypeAdapter(double.class, doubleAdapter)
                .create();
    }
}
