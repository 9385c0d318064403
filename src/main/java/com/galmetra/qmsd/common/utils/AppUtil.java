package com.galmetra.qmsd.common.utils;

import android.content.pm.PackageManager;

import com.galmetra.qmsd.function.base.ClientApplication;

/**
 * 应用信息工具类
 */
public class AppUtil {

    /**
     * 应用版本名，取不到时为空字符串
     */
    public static String getAppVersionName() {
        ClientApplication app = ClientApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用名称
     */
    public static String getApplicationName() {
        ClientApplication app = ClientApplication.getInstance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
