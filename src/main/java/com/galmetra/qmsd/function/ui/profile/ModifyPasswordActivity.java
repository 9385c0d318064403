/*
 * Password change screen: the submit button runs verifyInput over three text fields and, only if
 * it passes, doSubmit posts the old and new password to the reset-password endpoint. The call is
 * asynchronous; on success the new password is written into the application's current UserInfo and
 * saved to the account preferences before the screen closes. On failure the base-class handler
 * reports the error and the screen stays open.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 修改密码界面
 * */

public class ModifyPasswordActivity extends BaseActivity {

    /**
     * Old password, new password and its repeat. All three are read trimmed, so leading and
     * trailing spaces never reach the checks or the request.
     */
    private AppCompatEditText mETOldPassword,mETNewPassword,mETNewPasswordConfirm;

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.activity_modify_password);
    }

    @Override
    protected void initUI() {
        // The toolbar home icon just closes the screen without sending anything.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.modifyPasswordActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ModifyPasswordActivity.this.finish();
            }
        });

        mETOldPassword = findViewById(R.id.modifyPasswordActivity_et_oldPassword);
        mETNewPassword = findViewById(R.id.modifyPasswordActivity_et_password);
        mETNewPasswordConfirm = findViewById(R.id.modifyPasswordActivity_et_passwordConfirm);

        findViewById(R.id.modifyPasswordActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doSubmit runs only after validation passes, so the request never carries an
                // empty or mismatched new password.
                if(verifyInput()){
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

    /**
     * Checks run in a fixed order and only the first failure is shown as a toast. If both new
     * fields are filled but differ, e.g. "abc1" and "abc2", both are cleared so the user retypes
     * them, and false is returned; the old password field is left as it is.
     */
    private boolean verifyInput() {
        boolean valid = false;

        String oldPassword = mETOldPassword.getText().toString().trim();
        String newPassword = mETNewPassword.getText().toString().trim();
        String newPasswordConfirm = mETNewPasswordConfirm.getText().toString().trim();


        if(TextUtils.isEmpty(oldPassword)){
            uiHandler.showToast("原登录密码不能为空");
        }
        else if(TextUtils.isEmpty(newPassword)) {
            uiHandler.showToast("新密码不能为空");
        }
        else if(TextUtils.isEmpty(newPasswordConfirm)){
            uiHandler.showToast("请再次输入新密码");
        }
        else if (!newPassword.equals(newPasswordConfirm)) {
            uiHandler.showToast("两次输入的新密码不一致，请重新输入");
            mETNewPassword.setText("");
            mETNewPasswordConfirm.setText("");
        }
        else {
            valid = true;
        }

        return valid;
    }

    private void doSubmit(){

        // Fields are read again with the same trim as verifyInput, so the values sent match those
        // that were checked. newPassword is final because the success callback captures it.
        String oldPassword = mETOldPassword.getText().toString().trim();
        final String newPassword = mETNewPassword.getText().toString().trim();

        Map<String,String> map = new HashMap<>();
        map.put("password",oldPassword);
        map.put("newpassword",newPassword);

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(
                NetworkInterfaceMethod.SAVE_METHOD_RESET_PASSWORD,
                parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在提交...",false);
                    }

                    @Override
                    public void onSuccess(String json) {
                        uiHandler.dismissProgressDialog();

                          // The cached user object is updated in place, then saved both as the
                          // previous account and into the account list, so account data read later
                          // from preferences carries the new password.
                          UserInfo userInfo = ClientApplication.getInstance().getUserInfo();
                          userInfo.setPassword(newPassword);

                         // 更新偏好设置中的账户信息
                        AccountsPreference.setPreAccountInfo(getApplicationContext(), userInfo);
                        AccountsPreference.addAccountInfo(getApplicationContext(), userInfo);

                        ClientApplication.getInstance().setUserInfo(userInfo);
                        ModifyPasswordActivity.this.finish();
                    }

                    @Override
                    public void onFail(NetworkStatus netStatus) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(netStatus,true,false);
                    }
                });
    }

}
