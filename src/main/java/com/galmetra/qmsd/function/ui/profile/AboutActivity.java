/*
 * Shows an about screen whose toolbar home icon closes the activity and whose text view shows the
 * app version name from AppUtil, set in initUI; the other BaseActivity hooks are left empty.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.AppUtil;

import top.talnerio.wallet.R;

public class AboutActivity extends BaseActivity {

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.aboutActivity_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppCompatTextView version = findViewById(R.id.aboutActivity_version);
        // The label and the version name are joined with two spaces, and the text is set once, so
        // it does not change while the screen is open.
        version.setText("Version  " + AppUtil.getAppVersionName());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }
}
