/*
 * Runs the launch screen. initData starts four tasks: a remote config fetch, an optional
 * auto-login, a version check, and a 500 ms timer. It also copies province and city data. Each
 * task reports through its own callback, which sets one boolean flag and calls doFinal. doFinal
 * opens MainActivity only when all four flags are true, so whichever task finishes last triggers
 * navigation. The version check can instead stop at a dialog, and choosing to update leaves for a
 * download chooser rather than continuing.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.entity.BaseUserInfo;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.AppUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.service.BaseInfoService;
import com.galmetra.qmsd.function.service.InitAppDataService;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;
import com.galmetra.qmsd.function.utils.PackageUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

public class WelcomeActivity extends BaseActivity {

    /**
     * Each of these four flags is one gate in doFinal; every callback sets its flag before calling
     * doFinal, so the last caller sees all four true.
     */
    private boolean checkUpdateOver = false; // 监测是否有新版本，这一步是否完成
    private boolean loginOver = false; // 自动登录是否完成
    private boolean timerFinished = false; // 延时是否完成
    /**
     * Set as soon as the config request succeeds, before the channel lookup, so a malformed config
     * response still lets startup proceed.
     */
    private boolean getConfigFinished = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    protected void initUI() {

    }

    /**
     * Call order here does not decide when navigation happens; completion order does, because each
     * task ends in doFinal, which checks every flag.
     */
    @Override
    protected void initData() {
        // 获取配置
        getConfig();
        //初始化登录
        doLogin();

        checkNewVersion();

        // Runs alongside the network tasks but has no flag of its own, so doFinal does not wait
        // for it.
        InitAppDataService.copyProvincesAndCities(this);

        // 启动定时器
        Handler handler = new Handler();

        // Sets a minimum splash time: even if every network reply arrives immediately, navigation
        // still waits for this runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerFinished = true;
                doFinal();
            }
        }, 500); // 500毫秒后跳转主页
    }



    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    // ----------------------------------------------------------------------------------
    //            自定义方法
    // ----------------------------------------------------------------------------------

    /**
     * 检测是有新版本
     */
    private void checkNewVersion() {
        // Expects a JSON object with "androidVersion" and "downloadUrl" strings; a missing key
        // throws JSONException, which is handled like "no update".
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_VERSION, new NetworkCallBack() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mainObj = new JSONObject(result);
                    final String version = mainObj.getString("androidVersion");
                    final String url = mainObj.getString("downloadUrl");
                    // Compares by plain string equality with the installed version name, not by
                    // order: server "2.1.0" against installed "2.0.3" shows the dialog, while an
                    // equal string, an empty version or an empty url goes straight to the gate.
                    if (TextUtils.isEmpty(version) || version.equals(AppUtil.getAppVersionName()) || TextUtils.isEmpty(url)) {
                        checkUpdateOver = true;
                        doFinal();
                    } else {
                        // 有新版本
                        hasNewVersion(version, url);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    checkUpdateOver = true;
                    doFinal();
                }
            }

            @Override
            public void onFail(NetworkStatus networkStatus) {
                // A failed request counts as no update, so the version service cannot hold up
                // startup.
                checkUpdateOver = true;
                doFinal();
            }
        });
    }

    /**
     * 有新版本
     */
    private void hasNewVersion(String newVersion, final String url) {
        // checkUpdateOver stays false while this dialog is open, so navigation waits on the user's
        // choice even if the other tasks are done.
        new AlertDialog.Builder(this).setTitle("版本更新").setMessage("检测到新版本: V" + newVersion + ", 是否立即更新？").setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击"确认"按钮之后的操作
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(Intent.createChooser(intent, "请选择应用进行下载"));
                // checkUpdateOver is never set on this path, so the splash screen closes into the
                // chosen download app instead of MainActivity.
                finish();
            }
        }).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击"取消"按钮之后继续进入主页
                checkUpdateOver = true;
                doFinal();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 返回键或点击外部关闭同"暂不更新"
                checkUpdateOver = true;
                // Cancelling mirrors the negative button so that dismissing the dialog cannot
                // stall startup.
                doFinal();
            }
        }).create().show();
    }

    /**
     * 执行自动登录
     */
    private void doLogin() {
        // Auto-login runs only when a saved account exists and the auto-login preference is on;
        // otherwise loginOver is set immediately, with no request and no doFinal call.
        if (AccountsPreference.getPreAccount(this.getApplicationContext()) == null ||
                !AccountsPreference.isAutoLogin(this.getApplicationContext())) {
            loginOver = true;
            return;
        }

        // 进行登录操作
        final BaseUserInfo baseUserInfo = AccountsPreference.getPreAccount(this.getApplicationContext());

        // The stored login name is sent under the "phone" key, together with the stored password.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", baseUserInfo.getLoginName());
        map.put("password", baseUserInfo.getPassword());
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                // The response is mapped straight onto UserInfo, and the stored credentials are
                // then copied in before the object is published globally.
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                userInfo.setLoginName(baseUserInfo.getLoginName());
                userInfo.setPassword(baseUserInfo.getPassword());
                // 设置用户信息到全局
                ClientApplication.getInstance().setUserInfo(userInfo);

                loginOver = true;
                // BaseInfoService is started only after a successful login, never on the failure
                // or skip paths.
                startService(new Intent(WelcomeActivity.this, BaseInfoService.class));
                doFinal();
            }

            @Override
            public void onFail(NetworkStatus networkStatus) {
                // A failed auto-login still opens its gate; the user reaches MainActivity without
                // global user info being set.
                loginOver = true;
                doFinal();
            }
        });

    }

    /**
     * 获取网络参数
     */
    private void getConfig() {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.APP_CONFIG, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                getConfigFinished = true;
                // 判断当前版本对应的渠道
                String channel = null;
                try {
                    ApplicationInfo appInfo = getPackageManager()
                            .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // The channel comes from the UMENG_CHANNEL manifest meta-data. If the package
                    // lookup throws, channel stays null and the enter-config flag is later stored
                    // as true.
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                try {
                    if (!TextUtils.isEmpty(channel)) {
                        // Walks android → register → <channel>, an object that maps version names
                        // to booleans. For example, with channel "chanA",
                        // {"android":{"register":{"chanA":{"1.2.0":false}}}} stores false for
                        // version 1.2.0 and true for any other version.
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject = jsonObject.getJSONObject("android");
                        jsonObject = jsonObject.getJSONObject("register");
                        jsonObject = jsonObject.getJSONObject(channel);

                        String versionName = PackageUtils.appVersion(WelcomeActivity.this);

                        if (jsonObject.has(versionName)) {
                            if (jsonObject.getBoolean(versionName)) {
                                AccountsPreference.setEnterConfig(WelcomeActivity.this.getApplicationContext(), true);
                            } else {
                                AccountsPreference.setEnterConfig(WelcomeActivity.this.getApplicationContext(), false);
                            }
                        } else {
                            // Versions that are not listed for the channel default to true.
                            AccountsPreference.setEnterConfig(WelcomeActivity.this.getApplicationContext(), true);
                        }

                    } else {
                        // With no channel there is nothing to look up, so the flag defaults to
                        // true.
                        AccountsPreference.setEnterConfig(WelcomeActivity.this.getApplicationContext(), true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing path segment, or a value that is not a boolean, throws
                    // JSONException here, which also defaults the flag to true.
                    AccountsPreference.setEnterConfig(WelcomeActivity.this.getApplicationContext(), true);
                }

                doFinal();
            }

            @Override
            public void onFail(NetworkStatus networkStatus) {
                // getConfigFinished is not set on this path.
                uiHandler.showToast("初始化失败，请重新打开");
            }
        });
    }

    private void doFinal() {
        // Called once per task completion, and passes only when every flag is true.
        if (checkUpdateOver && loginOver && timerFinished && getConfigFinished) {
            Bundle bundle = new Bundle();
            // The "index" extra selects the loan tab of MainActivity; finish() removes the splash
            // screen from the back stack.
            bundle.putInt("index", MainActivity.TAB_INDEX_LOAN);
            ActivitySwitcher.startActivity(this, MainActivity.class, bundle, false);
            finish();
        }
    }
}
