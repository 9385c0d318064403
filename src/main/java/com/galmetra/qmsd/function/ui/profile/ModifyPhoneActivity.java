/*
 * Phone number change screen with an SMS code step. Tapping the get-code text checks the new
 * number and requests a code for it; on success waitingVFCode disables that text and counts down
 * from 60 once a second through mVFCodeHandler, enabling it again at zero. The submit button
 * checks all four fields and posts password, ID number, new phone and code. On success it updates
 * the cached user's phone and login name and returns RESULT_OK. The countdown runnable and the
 * handler share timeCount, and onDestroy removes both.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 修改手机号界面
 * */

public class ModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatEditText mETPassword,mETIdentityCardNum,mETNewPhone,mETVfCode;
    private AppCompatTextView mTVGetVfCode;

    private AppCompatButton mBtnSubmit;

    /**
     * Seconds left before another code can be requested. waitingVFCode sets it to 60, the
     * countdown runnable decrements it and mVFCodeHandler reads it.
     */
    private int timeCount;

    /**
     * Created with the activity, so its messages and the posted countdown runnable run on that
     * thread. It shows timeCount as it is when a message is handled: at 0 it restores the label
     * and enables the text, otherwise it shows the seconds left.
     */
    private Handler mVFCodeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (timeCount == 0) {
                mTVGetVfCode.setText("获取验证码");
                mTVGetVfCode.setEnabled(true);
            } else {
                mTVGetVfCode.setText(String.valueOf(timeCount));
            }
        }
    };

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_modify_phone);
    }

    @Override
    protected void initUI() {

        uiHandler.setupCommonToolbarWithHomeIcon(R.id.modifyPhoneActivity_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModifyPhoneActivity.this.finish();
            }
        });

        mETPassword = findViewById(R.id.modifyPhoneActivity_et_password);
        mETIdentityCardNum = findViewById(R.id.modifyPhoneActivity_et_identityCardNum);
        mETNewPhone = findViewById(R.id.modifyPhoneActivity_et_newPhone);
        mETVfCode = findViewById(R.id.modifyPhoneActivity_et_verificationCode);
        mBtnSubmit = findViewById(R.id.modifyPhoneActivity_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        mTVGetVfCode = findViewById(R.id.modifyPhoneActivity_tv_getVfCode);
        mTVGetVfCode.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending countdown runnable and any queued messages, so nothing updates the
        // views after the activity is destroyed.
        mVFCodeHandler.removeCallbacksAndMessages(null);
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
            case R.id.modifyPhoneActivity_tv_getVfCode:
                String phone = mETNewPhone.getText().toString().trim();
                // A code is only requested for a non-empty number that passes
                // StringUtil.isMobilePhone; either failure shows a toast and nothing is sent.
                if(TextUtils.isEmpty(phone)){
                    uiHandler.showToast("请输入手机号码");
                }
                else if(!StringUtil.isMobilePhone(phone)){
                    uiHandler.showToast("请输入正确的11位手机号码");
                }
                else {
                    requestVFCode();
                }
                break;

            case R.id.modifyPhoneActivity_btn_submit:

                // Submit does its checks inside doSubmit, while the code request is checked here
                // before requestVFCode runs.
                doSubmit();

                break;
        }
    }

    private void requestVFCode(){

        // The number is read again from the field; the click handler has just checked the same
        // trimmed text.
        String phone = mETNewPhone.getText().toString().trim();
        Map<String,String> map = new HashMap<>();
        map.put("phone",phone);

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(
                NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE,
                parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(String json) {

                        // The countdown starts only after the server accepts the request, so a
                        // failed first request leaves the get-code text enabled.
                        waitingVFCode();
                        uiHandler.showToast("验证码已发送");
                    }

                    @Override
                    public void onFail(NetworkStatus netStatus) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(netStatus,true,false);
                    }
                }
        );

    }

    private void waitingVFCode(){
        // A countdown still running from an earlier request is removed, so only one counts down.
        mVFCodeHandler.removeCallbacksAndMessages(null);
        timeCount = 60;
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));
        // Trace: the label shows 60 at once. Each second the runnable decrements the count and,
        // while it is still 0 or more, sends a message and reposts itself. At 0 the handler
        // restores the label and enables it, about 60 seconds after the request. The next run
        // takes the count to -1 and stops reposting.
        mVFCodeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeCount--;
                if (timeCount >= 0) {
                    mVFCodeHandler.obtainMessage().sendToTarget();
                    mVFCodeHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void doSubmit(){

        String password = mETPassword.getText().toString().trim();
        String identityCardNum = mETIdentityCardNum.getText().toString().trim();
        final String newPhone = mETNewPhone.getText().toString().trim();
        String vfCode = mETVfCode.getText().toString().trim();

        // Fields are checked in order and only the first failure is shown. The phone number gets
        // the same two checks as the code request, but the code itself is only checked for being
        // non-empty.
        if(TextUtils.isEmpty(password)){
            uiHandler.showToast("登录密码不能为空");
        }
        else if(TextUtils.isEmpty(identityCardNum)){
            uiHandler.showToast("身份证号不能为空");
        }
        else if(TextUtils.isEmpty(newPhone)){
            uiHandler.showToast("手机号码不能为空");
        }
        else if(!StringUtil.isMobilePhone(newPhone)){
            uiHandler.showToast("请输入正确的11位手机号码");
        }
        else if(TextUtils.isEmpty(vfCode)){
            uiHandler.showToast("短信验证码不能为空");
        }
        else {
            Map<String,String> map = new HashMap<>();
            map.put("password",password);
            map.put("indentity_no",identityCardNum);
            map.put("new_phone",newPhone);
            map.put("vfcode",vfCode);

            Parameter parameter = new Parameter();
            parameter.setData(map);

            NetworkUtil.getInstance().post(
                    NetworkInterfaceMethod.SAVE_METHOD_MODIFY_PHONE,
                    parameter,
                    new NetworkCallBack() {
                        @Override
                        public void onStart() {
                            uiHandler.showProgressDialog("正在提交...",false);
                        }

                        @Override
                        public void onSuccess(String json) {
                            uiHandler.dismissProgressDialog();

                            // Only the in-memory user changes here; the new number also becomes
                            // the login name, and RESULT_OK tells the calling screen that the
                            // phone was changed.
                            ClientApplication.getInstance().getUserInfo().setPhone(newPhone);
                            ClientApplication.getInstance().getUserInfo().setLoginName(newPhone);// 手机号直接作为登录名

                            ModifyPhoneActivity.this.setResult(RESULT_OK);
                            ModifyPhoneActivity.this.finish();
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
