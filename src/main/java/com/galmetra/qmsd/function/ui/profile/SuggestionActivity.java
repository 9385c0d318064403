/*
 * Feedback screen: the submit button first calls ActivitySwitcher.startActivityForSignInResult.
 * When that returns false the feedback is sent at once; otherwise sending is left to
 * onActivityResult, which calls doSubmit only when the REQUEST_CODE_SIGN_IN result comes back
 * RESULT_OK. doSubmit rejects blank text, posts the trimmed content and closes the screen on
 * success.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 意见反馈
 * */
public class SuggestionActivity extends BaseActivity {

    /**
     * Request code matched in onActivityResult, so only the sign-in result can trigger a
     * submission.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0x11;
    private AppCompatEditText mETContent;

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_suggestion);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.suggestionActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SuggestionActivity.this.finish();
            }
        });

        mETContent = findViewById(R.id.suggestionActivity_et_content);
        AppCompatButton btnSubmit = findViewById(R.id.suggestionActivity_btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return means submission waits for the sign-in result instead of happening
                // here.
                if(!ActivitySwitcher.startActivityForSignInResult(SuggestionActivity.this, REQUEST_CODE_SIGN_IN)){
                    doSubmit();
                }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed sign-in, or any other request code, submits nothing and leaves the
        // typed text in place.
        if(REQUEST_CODE_SIGN_IN == requestCode && RESULT_OK == resultCode){
            doSubmit();
        }
    }

    private void doSubmit(){

        // Whitespace-only input counts as empty, since the text is trimmed before the check and
        // trimmed again for the request.
        if(TextUtils.isEmpty(mETContent.getText().toString().trim())){
            uiHandler.showToast("请输入您的意见内容");
        }
        else {
            Map<String,String> map = new HashMap<>();
            map.put("content",mETContent.getText().toString().trim());

            Parameter parameter = new Parameter();
            parameter.setData(map);

            NetworkUtil.getInstance().post(
                    NetworkInterfaceMethod.SAVE_METHOD_SUGGESTION,
                    parameter,
                    new NetworkCallBack() {
                        @Override
                        public void onStart() {
                            uiHandler.showProgressDialog("正在提交...",false);
                        }

                        @Override
                        public void onSuccess(String json) {
                            uiHandler.dismissProgressDialog();
                            // Success just closes the screen without reading the response body. On
                            // failure the screen stays open with the text kept, so the user can
                            // try again.
                            SuggestionActivity.this.finish();
                        }

                        @Override
                        public void onFail(NetworkStatus netStatus) {
                            uiHandler.dismissProgressDialog();
                            processNetWorkFailed(netStatus,true,false);
                        }
                    }
            );

        }
    }

}
