/*
 * Base screen that fixes the creation order for subclasses and handles network failures in one
 * place. onCreate builds uiHandler first, so every hook can use it; initUI runs before
 * initGlobalAttributes, so views exist before launch values are read, and initData runs last with
 * both ready. onSaveInstanceState forwards to saveInstanceState, so subclasses write the keys they
 * read back in initGlobalAttributes.
 */
package com.galmetra.qmsd.common.ui.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

/**
 * 所有界面的基类
 * onCreate中依次调用 setContentView() -> initUI() -> initGlobalAttributes() -> initData()
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, e.g. WebViewContentActivity, not BaseActivity.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected ActivityUIHandler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new ActivityUIHandler(this);
        setContentView();
        initUI();
        initGlobalAttributes(savedInstanceState);
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
    }

    /**
     * 设置布局
     */
    protected abstract void setContentView();

    /**
     * 初始化控件
     */
    protected abstract void initUI();

    /**
     * 读取启动参数或还原保存的状态
     */
    protected abstract void initGlobalAttributes(Bundle savedInstanceState);

    /**
     * 加载数据
     */
    protected abstract void initData();

    /**
     * 保存状态
     */
    protected abstract void saveInstanceState(Bundle outState);

    /**
     * 进行统一的网络异常处理，如果是SessionOut异常则重新登录
     *
     * @param status       网络请求的异常规范
     * @param showToast    是否显示错误消息
     * @param finishOnFail 失败时是否关闭当前界面
     */
    protected void processNetWorkFailed(NetworkStatus status, boolean showToast, boolean finishOnFail) {
        // status must be non-null, because a switch on a null enum throws NullPointerException;
        // STATUS_SUCCESS reaches the default branch and does nothing.
        switch (status) {
            case STATUS_FAIL_IO_EXCEPTION:
            case STATUS_FAIL_PARAMS_ERROR:
            case STATUS_FAIL_SERVICE_ERROR:
            case STATUS_FAIL_PARSING_ERROR:
                if (showToast) {
                    uiHandler.showToast(status.getMessage());
                }
                if (finishOnFail) {
                    finish();
                }
                break;
            case STATUS_FAIL_SESSION_OUT:
                // 界面已在关闭时不再重复跳转登录
                if (!isFinishing()) {
                    uiHandler.showToast(status.getMessage());
                    // Auto-login is switched off before leaving, so the next start does not sign
                    // in on its own.
                    AccountsPreference.setAutoLogin(getApplicationContext(), false);
                    ActivitySwitcher.startActivityOnSessionOut(this, MainActivity.class, null);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
