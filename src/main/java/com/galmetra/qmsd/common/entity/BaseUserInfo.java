/*
 * Holds a login name and password as a plain mutable pair; AccountsPreference builds and reads it
 * when storing the last and previously used accounts.
 */
package com.galmetra.qmsd.common.entity;

/**
 * 账号的登录名和密码
 */
public class BaseUserInfo {

    private String loginName;
    private String password;

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
