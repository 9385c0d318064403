/*
 * Shows a web page in a WebView under a toolbar title, taking the url and title from the launching
 * intent or, after recreation, from the saved state. BaseActivity's call order matters here:
 * initGlobalAttributes fills mUrl and mTitle before initData reads them, and saveInstanceState
 * writes the same two keys back.
 */
package com.galmetra.qmsd.common.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.galmetra.qmsd.common.ui.base.BaseActivity;

import top.talnerio.wallet.R;

/**
 * 网页内容：标题取extra "title"（为空时显示应用名），加载extra "url"
 */
public class WebViewContentActivity extends BaseActivity {

    private String mUrl;
    private String mTitle;

    private AppCompatTextView mTVTitle;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_view_content);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.webViewContentActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTVTitle = findViewById(R.id.webViewContentActivity_tv_title);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so a recreated screen keeps the title chosen
        // in initData, which may already be the app-name fallback.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
            mTitle = savedInstanceState.getString("title");
        } else {
            mUrl = getIntent().getStringExtra("url");
            mTitle = getIntent().getStringExtra("title");
        }
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.app_name);
        }
        mTVTitle.setText(mTitle);

        // Without a url the screen closes right after the toast, and the WebView is never set up.
        if (TextUtils.isEmpty(mUrl)) {
            uiHandler.showToast("信息不存在");
            finish();
        } else {
            WebView webView = findViewById(R.id.webViewContentActivity_webView);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);//支持js
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setBlockNetworkImage(false);//不阻止加载网络图片
            webView.loadUrl(mUrl);
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // These keys must match the ones initGlobalAttributes reads; renaming only one side breaks
        // restoring.
        outState.putString("url", mUrl);
        outState.putString("title", mTitle);
    }
}
