/*
 * Shows one message's title and content from intent extras and tells the server the message has
 * been read. The title picks the endpoint: "借款消息" posts the id as message_id to the loan-message
 * state method, and "系统消息" posts it as notice_id to the system-message state method. Any other
 * title sends nothing. Both posts ignore the response body and hand failures to
 * processNetWorkFailed.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class MessageDetailActivity extends BaseActivity {

    private AppCompatTextView mTVTitle;
    private AppCompatTextView mTVContent;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.messageDetailActivity_toolbar,
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        mTVTitle = findViewById(R.id.messageDetailActivity_tv_title);
        mTVContent = findViewById(R.id.messageDetailActivity_tv_content);
    }

    @Override
    protected void initData() {
        String title = getIntent().getExtras().getString("title");
        // A missing or empty title shows "消息详情". Since it then matches neither check below, no
        // read state is sent.
        mTVTitle.setText(TextUtils.isEmpty(title) ? "消息详情" : title);

        String content = getIntent().getExtras().getString("content");
        // Non-empty content is indented by four spaces. Empty content is shown blank.
        mTVContent.setText(TextUtils.isEmpty(content) ? "" : "    " + content);

        String id = getIntent().getExtras().getString("id");

        // A read update needs both a matching title and a non-empty id. Without an id, nothing is
        // posted.
        if (!TextUtils.isEmpty(title) && title.equals("借款消息") && !TextUtils.isEmpty(id))
            updateLoanMessageReadState(id);
        if (!TextUtils.isEmpty(title) && title.equals("系统消息") && !TextUtils.isEmpty(id))
            updateSystemMessageReadState(id);
    }

    /**
     * Nothing is saved because initData reads everything again from the intent.
     */
    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    private void updateLoanMessageReadState(String id) {
        Parameter parameter = new Parameter();
        Map<String, String> map = new HashMap<>();
        map.put("message_id", id);
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_LOAN_MESSAGE_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false, false);
            }
        });
    }

    private void updateSystemMessageReadState(String id) {
        Parameter parameter = new Parameter();
        Map<String, String> map = new HashMap<>();
        map.put("notice_id", id);
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_SYSTEM_MESSAGE_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false, false);
            }
        });
    }
}
