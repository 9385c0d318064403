/*
 * Static screen that inflates its layout and a toolbar whose home icon closes it. It keeps no
 * state, so the other BaseActivity hooks are left empty.
 */
package com.galmetra.qmsd.function.ui.auth;

import android.os.Bundle;
import android.view.View;

import com.galmetra.qmsd.common.ui.base.BaseActivity;

import top.talnerio.wallet.R;

/**
 * 查看示例：信用报告照片的示例图
 */
public class ModelPicPreviewActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_model_pic_preview);
    }

    @Override
    protected void initUI() {
        // The title argument is null; tapping the home icon just finishes, returning to the screen
        // that opened this one.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.modelPicPreviewActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }
}
