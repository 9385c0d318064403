/*
 * Maps a server reply code to one of six outcome constants, each carrying a user-facing message
 * that setMessage can replace with the server's text. Because enum constants are singletons, that
 * message is shared state: a setMessage call for one request changes what every later getMessage
 * on the same constant returns, until the next setMessage call replaces it.
 */
package com.galmetra.qmsd.common.network;

import android.text.TextUtils;

/**
 * 网络请求结果状态
 * 服务器返回的code：200成功，400参数错误，401登录超时，500服务器错误；
 * 其他或缺失的code都按服务器错误处理。IO和解析错误只在本地产生。
 */
public enum NetworkStatus {

    STATUS_SUCCESS("请求成功"),
    STATUS_FAIL_IO_EXCEPTION("网络连接失败，请检查网络"),
    STATUS_FAIL_SESSION_OUT("登录已过期，请重新登录"),
    STATUS_FAIL_SERVICE_ERROR("服务器异常，请稍后重试"),
    STATUS_FAIL_PARAMS_ERROR("请求参数错误"),
    STATUS_FAIL_PARSING_ERROR("数据解析失败");

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_PARAMS_ERROR = 400;
    public static final int CODE_SESSION_OUT = 401;
    public static final int CODE_SERVICE_ERROR = 500;

    private final String defaultMessage;
    /**
     * Mutable per constant rather than per request; it starts equal to defaultMessage.
     */
    private String message;

    NetworkStatus(String defaultMessage) {
        this.defaultMessage = defaultMessage;
        this.message = defaultMessage;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 设置服务器返回的消息，为空时用默认消息
     */
    public NetworkStatus setMessage(String message) {
        this.message = TextUtils.isEmpty(message) ? defaultMessage : message;
        return this;
    }

    public static NetworkStatus getNetworkStatusByCode(int code) {
        switch (code) {
            case CODE_SUCCESS:
                return STATUS_SUCCESS;
            case CODE_PARAMS_ERROR:
                return STATUS_FAIL_PARAMS_ERROR;
            case CODE_SESSION_OUT:
                return STATUS_FAIL_SESSION_OUT;
            // Any other code falls through here, including 500 and 0 from a missing field; for
            // example, 404 also gives the service-error status.
            default:
                return STATUS_FAIL_SERVICE_ERROR;
        }
    }
}
