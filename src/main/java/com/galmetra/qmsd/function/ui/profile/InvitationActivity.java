/*
 * Shows the invitation page in a WebView and lets that page open a share panel.
 * initGlobalAttributes and saveInstanceState keep a title across recreation. initData configures
 * the WebView, registers the JavaScript bridge and loads the user's invitation display URL. When
 * the page calls share() on the bridge, the call moves to the UI thread, and doShare builds a web
 * link from the user's invitation share URL and opens the Umeng share panel for QQ and WeChat.
 * onActivityResult passes activity results to UMShareAPI so the SDK learns how a share in the
 * other app ended.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.function.base.ClientApplication;

import top.talnerio.wallet.R;

/**
 * 邀请
 */
public class InvitationActivity extends BaseActivity {


    private Toolbar mToolbar;


    /**
     * Read from the saved state when there is one, otherwise from the "title" intent extra.
     * initData falls back to the app name when it is null or empty.
     */
    private String mTitle;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web_invitation);

        AppCompatTextView tvCenterTitle = findViewById(R.id.tv_center_title);
        tvCenterTitle.setText("邀请好友");
    }

    @Override
    protected void initUI() {
        // The home icon only closes this screen. The toolbar that comes back is kept in mToolbar.
        mToolbar = uiHandler.setupCommonToolbarWithHomeIcon(R.id.webViewInvitationActivity_toolbar,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    private WebView webView;
    /**
     * Builds the link from the current user's share URL, not from the page being shown, and limits
     * the panel to QQ and WeChat. The callbacks only log, so the web page never learns whether
     * sharing succeeded, failed or was cancelled.
     */
    public void doShare() {
        UMWeb web = new UMWeb(ClientApplication.getInstance().getUserInfo().getInvitationShareUrl());
        web.setTitle("信和钱包");//标题
        web.setDescription("信和钱包是一个创新的互联网金融平台，通过先进的风控技术为有资金需求和资信良好的年轻人提供互联网金融中介信息服务。");//描述

        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.d(TAG, "onStart");
                    }
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Log.d(TAG, "onResult");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Log.d(TAG, "onError");
                        throwable.printStackTrace();
                    }
                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Log.d(TAG, "onCancel");
                    }
                }).open();
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(com.zenbevio.secure.R.string.app_name);
        }

        webView = findViewById(R.id.webViewInvitationActivity_webView);
        // 设置默认编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // 设置启用javascript
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置放大功能
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setBlockNetworkImage(false);

        // Registered before loadUrl because an object added to a WebView is only exposed to pages
        // loaded after the call.
        initJSInterface();

        // "/android" is appended to the display URL as an extra path segment.
        webView.loadUrl(ClientApplication.getInstance().getUserInfo().getInvitationDisplayUrl() + "/android");
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putString("title", mTitle);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString("title");
        } else {
            mTitle = getIntent().getStringExtra("title");
        }
    }

    private void initJSInterface() {
        Bundle bundle = getIntent().getExtras();
        webView.addJavascriptInterface(new JSInterface(), "JSInterface");
    }

    private class JSInterface{
        @JavascriptInterface
        public void share() {
            // The page calls in on the web view's bridge thread; the share panel is built on the
            // UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doShare();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the share SDK never receives the result of the QQ or WeChat
        // activity, and the listener set in doShare is not told the outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
