/*
 * Static screen that shows the activity_support_bank layout with no data loaded. Its only
 * behaviour is the toolbar home icon, which closes it, and its data and state hooks are left
 * empty.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.view.View;

import com.galmetra.qmsd.common.ui.base.BaseActivity;

import top.talnerio.wallet.R;

/**
 * 支持银行卡列表
 * */

public class SupportBankListActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_support_bank);
    }

    @Override
    protected void initUI() {

        // No title text is passed here, unlike the settings screen, which passes a string
        // resource.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.supportBankListActivity_toolBar, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SupportBankListActivity.this.finish();
                    }
                });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

}
