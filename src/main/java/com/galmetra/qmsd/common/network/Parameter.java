/*
 * Builds the two parts of a request body: business data set by the caller, and a head that is
 * rebuilt on each getHead call from the current user's token and the device info.
 */
package com.galmetra.qmsd.common.network;

import com.galmetra.qmsd.common.entity.DeviceInfo;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数：data 为业务参数，head 为登录用户的token和设备信息
 */
public class Parameter {

    private HashMap<String, Object> data = new HashMap<>();

    public void setData(Map<String, ?> data) {
        // Copies the given map, so later changes to the caller's map don't reach the request.
        this.data = new HashMap<String, Object>(data);
    }

    /**
     * @return HashMap，未设置时为空
     */
    public Object getData() {
        return data;
    }

    /**
     * 请求头，未登录时不带token
     */
    public Object getHead() {
        // A new map on every call, so a login or logout shows up in the very next request.
        HashMap<String, Object> head = new HashMap<>();
        UserInfo userInfo = ClientApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            head.put("token", userInfo.getToken());
        }
        head.put("deviceInfo", DeviceInfo.getInstance());
        return head;
    }
}
