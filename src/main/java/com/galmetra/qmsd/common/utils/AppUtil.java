/*
 * Reads the app's version name and display label through the ClientApplication singleton, so
 * neither call needs a Context argument, but both need that instance to exist.
 */
package com.galmetra.qmsd.common.utils;

import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.utils.PackageUtils;

/**
 * 应用信息工具类
 */
public class AppUtil {

    /**
     * 应用版本名，取不到时为空字符串
     */
    public static String getAppVersionName() {
        return PackageUtils.appVersion(ClientApplication.getInstance());
    }

    /**
     * 应用名称
     */
    public static String getApplicationName() {
        ClientApplication app = ClientApplication.getInstance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }
}
