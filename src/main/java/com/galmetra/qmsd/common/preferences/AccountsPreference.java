/*
 * Stores login-related settings in one private SharedPreferences file: the last account used, a
 * JSON object mapping each login name seen to its latest password, an auto-login flag and an entry
 * flag. Every method opens the file through getPreferences and writes with apply(), so the disk
 * write is asynchronous but later reads in the same process already see the new value.
 */
package com.galmetra.qmsd.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galmetra.qmsd.common.entity.BaseUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号信息存储：上次登录的账号、登录过的账号、自动登录和入口配置
 */
public class AccountsPreference {

    private static final String NAME_ACCOUNTS = "accounts";
    private static final String KEY_PRE_LOGIN_NAME = "preLoginName";
    private static final String KEY_PRE_PASSWORD = "prePassword";
    private static final String KEY_ACCOUNTS = "accounts";
    private static final String KEY_AUTO_LOGIN = "autoLogin";
    private static final String KEY_ENTER_CONFIG = "enterConfig";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME_ACCOUNTS, Context.MODE_PRIVATE);
    }

    /**
     * 上次登录的账号，从未登录过时为null
     */
    public static BaseUserInfo getPreAccount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String loginName = preferences.getString(KEY_PRE_LOGIN_NAME, null);
        // An empty stored name counts as no account, so saving an account with an empty login name
        // makes this return null.
        if (TextUtils.isEmpty(loginName)) {
            return null;
        }
        BaseUserInfo info = new BaseUserInfo();
        info.setLoginName(loginName);
        info.setPassword(preferences.getString(KEY_PRE_PASSWORD, null));
        return info;
    }

    public static void setPreAccountInfo(Context context, BaseUserInfo info) {
        getPreferences(context).edit()
                .putString(KEY_PRE_LOGIN_NAME, info.getLoginName())
                .putString(KEY_PRE_PASSWORD, info.getPassword())
                .apply();
    }

    /**
     * 记录登录过的账号，同一登录名只保留最新的密码
     */
    public static void addAccountInfo(Context context, BaseUserInfo info) {
        SharedPreferences preferences = getPreferences(context);
        try {
            // The whole map is kept as one JSON string that starts as {} when nothing is stored;
            // putting an existing name replaces its password, e.g. adding ("a","x") and then
            // ("a","y") leaves {"a":"y"}.
            JSONObject accounts = new JSONObject(preferences.getString(KEY_ACCOUNTS, "{}"));
            accounts.put(info.getLoginName(), info.getPassword());
            preferences.edit().putString(KEY_ACCOUNTS, accounts.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setAutoLogin(Context context, boolean autoLogin) {
        getPreferences(context).edit().putBoolean(KEY_AUTO_LOGIN, autoLogin).apply();
    }

    public static boolean isAutoLogin(Context context) {
        // Defaults to false, so auto-login stays off until it is enabled; BaseActivity turns it
        // off again when the session times out.
        return getPreferences(context).getBoolean(KEY_AUTO_LOGIN, false);
    }

    /**
     * 入口配置，由启动页按服务器配置设置，未设置时为true
     */
    public static void setEnterConfig(Context context, boolean enterConfig) {
        getPreferences(context).edit().putBoolean(KEY_ENTER_CONFIG, enterConfig).apply();
    }

    public static boolean getEnterConfig(Context context) {
        return getPreferences(context).getBoolean(KEY_ENTER_CONFIG, true);
    }
}
