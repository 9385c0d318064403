/*
 * Process-wide application object that exposes itself through a static accessor and holds the
 * logged-in user, which other screens read and replace.
 */
package com.galmetra.qmsd.function.base;

import android.app.Application;

import com.galmetra.qmsd.common.entity.DeviceInfo;
import com.galmetra.qmsd.function.entity.UserInfo;

/**
 * 应用入口，持有当前登录用户
 */
public class ClientApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    private static ClientApplication instance;

    /** 当前登录用户，未登录时为null */
    private UserInfo userInfo;

    public static ClientApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before device info is initialised, so code reached from that init can already
        // use getInstance().
        instance = this;
        // 设备信息随每个请求的head发送
        DeviceInfo.getInstance().init(this);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Passing null marks the user as logged out; TabAuthFragment then stops refreshing and paints
     * every row from the default code.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
