/*
 * Settings screen linking to password change, an about page, cache clearing and logout. Cache size
 * is measured on a worker thread over the internal and external cache directories, and the total
 * is written into the clear-cache text on the UI thread. Clearing runs on its own thread and then
 * measures again, so the label reflects the emptied directories. Logout clears the cached user,
 * turns off auto-login and returns RESULT_OK to the caller.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.FileUtil;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import top.talnerio.wallet.R;

/**
 * 系统设置
 * */

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * clearCache is also the label that shows the current cache size; mTVLogout is shown or hidden
     * on each resume.
     */
    private AppCompatTextView clearCache,mTVLogout;

    @Override
    protected void onResume() {
        super.onResume();

         // 若未登录那么退出按钮隐藏
        if(ClientApplication.getInstance().getUserInfo() == null){
            mTVLogout.setVisibility(View.GONE);
        }
        else {
            mTVLogout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_settings);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.settingsActivity_toolbar,
                getString(R.string.toolbar_title_settings),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        SettingsActivity.this.finish();
                    }
                });

        AppCompatTextView modifyPassword = findViewById(R.id.settingsActivity_tv_modifyPassword);
        modifyPassword.setOnClickListener(this);

        AppCompatTextView about = findViewById(R.id.settingsActivity_tv_about);
        about.setOnClickListener(this);

        clearCache = findViewById(R.id.settingsActivity_tv_clearCache);
        clearCache.setOnClickListener(this);

        AppCompatTextView update = findViewById(R.id.settingsActivity_tv_update);
        update.setOnClickListener(this);

        mTVLogout = findViewById(R.id.settingsActivity_tv_logout);
        mTVLogout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        getCacheSize();
    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.settingsActivity_tv_modifyPassword:
                ActivitySwitcher.startActivity(SettingsActivity.this,ModifyPasswordActivity.class,null,true);
                break;

            case R.id.settingsActivity_tv_about:
                // The about page reuses WebViewContentActivity, passing a bundled asset page and a
                // fixed title in the "url" and "title" extras.
                Bundle bundle = new Bundle();
                bundle.putString("url","file:///android_asset/html/about.html");
                bundle.putString("title","关于");
                ActivitySwitcher.startActivity(SettingsActivity.this, WebViewContentActivity.class,bundle,false);
                break;

            case R.id.settingsActivity_tv_clearCache:
                clearCache();
                break;

            case R.id.settingsActivity_tv_logout:

                // 如果当前是退出，那么偏好默认不登录
                ClientApplication.getInstance().setUserInfo(null);
                AccountsPreference.setAutoLogin(getApplicationContext(),false);

                SettingsActivity.this.setResult(RESULT_OK);
                SettingsActivity.this.finish();
                break;
        }
    }

    /**
     * Both directory sizes are read off the UI thread and summed before formatting, so the label
     * shows one combined figure.
     */
    public void getCacheSize(){

        new Thread(new Runnable() {
            @Override
            public void run() {
                double sysCache =FileUtil.getFileSizeWithDefaultUnit(getCacheDir());
                double externalCache = FileUtil.getFileSizeWithDefaultUnit(getExternalCacheDir());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearCache.setText(FileUtil.formatFileSize(sysCache + externalCache));
                    }
                });
            }
        }).start();
    }

    private void clearCache(){
        // Clearing and the following getCacheSize call run in order on this worker thread, so the
        // size is measured only after both directories are emptied; getCacheSize itself starts one
        // more thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.clearDirectory(getCacheDir());
                FileUtil.clearDirectory(getExternalCacheDir());

                getCacheSize();
            }
        }).start();
    }

}
