/*
 * Shows a loan product page in a WebView and lets the page's script start a loan application. The
 * URL and title come from saved state when there is any, otherwise from the launching intent.
 * initData loads the URL with JavaScript enabled and exposes a JSInterface object to the page.
 * When the page calls loanConfirm, that object checks the verification states in the user info
 * held by ClientApplication and whether a bank card is on file. If both checks pass, it asks the
 * server for loan permission and, on success, opens LoanConfirmActivity with the intent's extras;
 * otherwise it sends the user to the bank card list or the main screen.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;

import top.talnerio.wallet.R;

/**
 * 借款产品详情
 */

public class LoanProductDetailActivity extends BaseActivity {
    /**
     * Looked up only when there is a URL, so it stays null if the screen finishes early for a
     * missing URL.
     */
    private WebView webView;
    private AppCompatTextView mTVTitle;

    /**
     * Assigned only in initGlobalAttributes, from saved state or the intent's "url" extra, and
     * saved again under the same key.
     */
    private String mUrl;
    private String mTitle;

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
    protected void initData() {
        // A missing or empty title falls back to the app name string, so the toolbar title is
        // never blank.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(com.zenbevio.secure.R.string.app_name);
        }
        mTVTitle.setText(mTitle);

        // With no URL there is nothing to show, so the user gets a toast and the screen closes
        // without touching the WebView.
        if (TextUtils.isEmpty(mUrl)) {
            uiHandler.showToast("信息不存在");
            finish();
        } else {
            webView = findViewById(R.id.webViewContentActivity_webView);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            webView.getSettings().setJavaScriptEnabled(true);//支持js
            webView.getSettings().setSupportZoom(true); //支持缩放，默认为true。
            webView.getSettings().setBuiltInZoomControls(false); //设置内置的缩放控件。若为false，则该WebView不可缩放
            webView.getSettings().setBlockNetworkImage(false);//是否阻止加载网络图片  协议http or https
            // The bridge is registered before loadUrl so that scripts running as the page loads
            // can already reach it.
            initJSInterface();
            webView.loadUrl(mUrl);
        }
    }

    private void initJSInterface() {
        // The page sees this object under the name "JSInterface". It receives the intent's extras,
        // which are null when the intent has none, and that bundle is what is later passed on to
        // LoanConfirmActivity.
        webView.addJavascriptInterface(new JSInterface(this, getIntent().getExtras()), "JSInterface");
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Keys match those read back in initGlobalAttributes, so a recreated screen reloads the
        // same page and title.
        outState.putString("url", mUrl);
        outState.putString("title", mTitle);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Saved state takes priority over the intent, so values restored after recreation win over
        // the original extras.
        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("url");
            Log.d(TAG, String.valueOf(mUrl));
            mTitle = savedInstanceState.getString("title");
        } else {
            mUrl = getIntent().getStringExtra("url");
            Log.d(TAG, String.valueOf(mUrl));
            mTitle = getIntent().getStringExtra("title");
        }
    }

    /**
     * Posts an empty data map; the check relies only on the request itself. The progress dialog is
     * dismissed on both success and failure before anything else happens.
     */
    private void checkLoanPermission(final Bundle bundle){
        final HashMap<String, Object> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_CHECK_LOAN_PERMISSION, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载",false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                    // The server's answer body is not read; any success opens the confirm screen
                    // with the bundle from the page's intent.
                    ActivitySwitcher.startActivity(LoanProductDetailActivity.this,LoanConfirmActivity.class,bundle,true);
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status,true,false);
            }
        });
    }

    /**
     * Inner, non-static class, so it can call checkLoanPermission and uiHandler of the enclosing
     * activity directly.
     */
    public class JSInterface {
        public static final String TAG = "JSInterface";
        private Context context;
        private Bundle bundle;

        public JSInterface(Context context, Bundle bundle) {
            this.context = context;
            this.bundle = bundle;
        }

        //供js调用
        @JavascriptInterface
        public void loanConfirm() {
            // Called from page script through the "JSInterface" name registered in
            // initJSInterface.
            Log.d(TAG, "loanConfirm");
            // Each of the eight states must be neither None nor Fail; for example, a single state
            // equal to Fail sends the user to the else branch even if the other seven pass.
            if (ClientApplication.getInstance().getUserInfo().getZmAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getZmAuth() != AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getSfzAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getSfzAuth() !=AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getZmfAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getZmfAuth() !=AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getBaseAuthState() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getBaseAuthState() != AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getVideoAuthState() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getVideoAuthState() != AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getTaoBaoAuth() != AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getQqAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getQqAuth() != AppConstants.AuthStatus.Fail.intValue
                    && ClientApplication.getInstance().getUserInfo().getCallLogAuth() != AppConstants.AuthStatus.None.intValue && ClientApplication.getInstance().getUserInfo().getCallLogAuth() != AppConstants.AuthStatus.Fail.intValue
                    ) {
                // A value of 0 means no card; the user is sent to the bank card list instead of
                // requesting permission.
                if (ClientApplication.getInstance().getUserInfo().getIsBankCardAdded() == 0) {
                    Toast.makeText(context, "请绑定银行卡", Toast.LENGTH_SHORT).show();
                    ActivitySwitcher.startActivity(context, BankCardListActivity.class, null, true);
                } else {
                    checkLoanPermission(bundle);
                }
            } else {
                uiHandler.showToast("请先完成必选认证");
                // Index 1 is passed to MainActivity so it opens on that position.
                Bundle indexBundle = new Bundle();
                indexBundle.putInt("index", 1);
                ActivitySwitcher.startActivity(context, MainActivity.class, indexBundle, true);
            }

        }
    }
}
