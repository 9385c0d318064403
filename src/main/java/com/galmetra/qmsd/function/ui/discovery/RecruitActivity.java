/*
 * Shows a web page in a WebView under a toolbar whose back button closes the activity. The title
 * and URL come from the intent's "title" and "url" extras, or from saved state after recreation.
 * Both are saved again in saveInstanceState. initData closes the activity with a toast if the URL
 * is empty; otherwise it fills in the title and loads the page.
 */
package com.galmetra.qmsd.function.ui.discovery;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.galmetra.qmsd.common.ui.base.BaseActivity;

import top.talnerio.wallet.R;

public class RecruitActivity extends BaseActivity {

    private String mTitle;
    private String mUrl;

    private Toolbar mToolbar;
    private WebView webView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_invitation);
    }

    @Override
    protected void initUI() {
        // A null title is passed here; the centered title text is set in initData once the title
        // is known.
        mToolbar = uiHandler.setupCommonToolbarWithHomeIcon(R.id.webViewInvitationActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回退按钮
                finish();
            }
        });
    }

    @Override
    protected void initData() {

        // An empty URL gives the WebView nothing to load, so the activity shows a toast and
        // finishes before any WebView setup.
        if (TextUtils.isEmpty(mUrl)) {
            uiHandler.showToast("数据有误");
            finish();
        } else {
            if (TextUtils.isEmpty(mTitle)) {
                // Falls back to the app name when no title was supplied.
                mTitle = getString(R.string.app_name);
            }
            ((AppCompatTextView) findViewById(R.id.tv_center_title)).setText(mTitle);

            // The WebView is looked up only on the valid-URL path, so webView stays null if the
            // activity finishes early.
            webView = findViewById(R.id.webViewInvitationActivity_webView);
// 默认编码
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true); //支持js
            webView.getSettings().setSupportZoom(true);  //设置是否支持变焦
            webView.getSettings().setBuiltInZoomControls(false); //设置是否使用内置的缩放机制
            webView.getSettings().setBlockNetworkImage(false); //不阻止加载网络图片
            // The settings above are applied first so they hold for this initial load.
            webView.loadUrl(mUrl);
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Both values are stored even if the title was replaced by the app-name fallback, so the
        // restored activity shows that fallback.
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Saved state is preferred over the intent extras when the activity is recreated.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
            mUrl = savedInstanceState.getString("url");
        } else {
            mTitle = getIntent().getStringExtra("title");
            mUrl = getIntent().getStringExtra("url");
        }
    }
}
