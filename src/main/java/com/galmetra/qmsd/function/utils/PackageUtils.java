/*
 * Returns the app's own version name from the package manager, or an empty string when the package
 * cannot be found.
 */
package com.galmetra.qmsd.function.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 安装包信息
 */
public class PackageUtils {

    /**
     * 应用版本名，取不到时为空字符串
     */
    public static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
