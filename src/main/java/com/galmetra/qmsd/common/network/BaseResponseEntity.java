/*
 * Holds the code and message of a server reply; with no setters here, an unfilled instance has
 * code 0 and message null.
 */
package com.galmetra.qmsd.common.network;

/**
 * 服务器返回结果 {code, message, data}，data 由调用方单独解析
 */
public class BaseResponseEntity {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
