/*
 * Lets the user edit nickname, WeChat, QQ and, while still unset, the inviter code, and opens a
 * separate flow to change the phone number. initData fills the fields from the UserInfo held by
 * ClientApplication and writes to views that initUI looked up, so initUI must have run first.
 * doSubmit checks the required fields and posts the form. On success it copies the server's
 * returned values back into that same UserInfo object before returning RESULT_OK. A phone change
 * comes back through onActivityResult, which refreshes only the phone text.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;

import top.talnerio.wallet.R;

/**
 * 修改个人信息
 */
public class UserInfoActivity extends BaseActivity {
    /**
     * Request code that ties the ModifyPhoneActivity result back to onActivityResult.
     */
    private static final int REQUEST_CODE_MODIFY_PHONE = 0x22;
    /**
     * The object returned by ClientApplication, not a copy made here; doSubmit's success callback
     * writes into it, so other holders of the same reference see the new values.
     */
    private UserInfo mUserInfo;
    private AppCompatEditText mETNickName;
    private AppCompatEditText mETInviteCode;
    private AppCompatTextView mTVPhone;
    private AppCompatEditText mETWeChat;
    private AppCompatEditText mETQQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_user_info);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }


    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.userInfoActivity_toolbar, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mETNickName = findViewById(R.id.userInfoActivity_et_nickName);
        mTVPhone = findViewById(R.id.userInfoActivity_tv_phone);
        mETWeChat = findViewById(R.id.userInfoActivity_et_weChat);
        mETQQ = findViewById(R.id.userInfoActivity_et_qq);

        mETInviteCode = findViewById(R.id.userInfoActivity_et_inviteCode);
        findViewById(R.id.userInfoActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    protected void initData() {
        mUserInfo = ClientApplication.getInstance().getUserInfo();
        mETNickName.setText(TextUtils.isEmpty(mUserInfo.getNickName()) ? "" : mUserInfo.getNickName());
        mETInviteCode.setText(TextUtils.isEmpty(mUserInfo.getBeInvitedCode()) ? "" : mUserInfo.getBeInvitedCode());
        // An existing inviter code is shown and locked. Only an empty one can be entered, and it
        // is then sent as parent_code.
        if (TextUtils.isEmpty(mUserInfo.getBeInvitedCode())) {
            mETInviteCode.setText("");
            mETInviteCode.setEnabled(true);
        } else {
            mETInviteCode.setText(mUserInfo.getBeInvitedCode());
            mETInviteCode.setEnabled(false);
        }
        mTVPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the phone requires both zmAuth and sfzAuth to be Approving or Success.
                // Example: if zmAuth is Success but sfzAuth has any other status, the toast is
                // shown instead of opening the screen.
                if ((ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Approving.intValue || ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Success.intValue)
                        && (ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.Approving.intValue || ClientApplication.getInstance().getUserInfo().getSfzAuth() == AppConstants.AuthStatus.Success.intValue)) {
                    ActivitySwitcher.startActivityForResult(UserInfoActivity.this, ModifyPhoneActivity.class, REQUEST_CODE_MODIFY_PHONE, null, true);
                } else {
                    uiHandler.showToast("请先进行身份认证");
                }
            }
        });
        mTVPhone.setText(TextUtils.isEmpty(mUserInfo.getPhone()) ? "" : mUserInfo.getPhone());
        mETWeChat.setText(TextUtils.isEmpty(mUserInfo.getWeChat()) ? "" : mUserInfo.getWeChat());
        mETQQ.setText(TextUtils.isEmpty(mUserInfo.getQq()) ? "" : mUserInfo.getQq());
    }

    private void doSubmit() {
        // Only WeChat and QQ are required, checked in that order, so with both empty only the
        // WeChat toast appears. Nickname and invite code may be blank and are sent as empty
        // strings.
        if (TextUtils.isEmpty(mETWeChat.getText().toString())) {
            uiHandler.showToast("微信号不能为空");
            return;
        }
        if (TextUtils.isEmpty(mETQQ.getText().toString())) {
            uiHandler.showToast("QQ号不能为空");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("nickname", TextUtils.isEmpty(mETNickName.getText().toString()) ? "" : mETNickName.getText().toString());
        map.put("qq", TextUtils.isEmpty(mETQQ.getText().toString()) ? "" : mETQQ.getText().toString());
        map.put("wechat", TextUtils.isEmpty(mETWeChat.getText().toString()) ? "" : mETWeChat.getText().toString());
        Parameter parameter = new Parameter();
        map.put("head", parameter.getHead());
        map.put("parent_code", TextUtils.isEmpty(mETInviteCode.getText().toString()) ? "" : mETInviteCode.getText().toString());
        parameter.setData(map);
        NetworkUtil.getInstance().post(
                NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO,
                parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在提交...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();
                        Gson gson = new GsonBuilder().create();
                        // Phone is not copied from the response; it changes only through the
                        // modify-phone flow. The avatar from the response is copied too, though
                        // this screen has no avatar field.
                        UserInfo info = gson.fromJson(result, UserInfo.class);
                        mUserInfo.setNickName(info.getNickName());
                        mUserInfo.setQq(info.getQq());
                        mUserInfo.setWeChat(info.getWeChat());
                        mUserInfo.setBeInvitedCode(info.getBeInvitedCode());
                        mUserInfo.setAvatar(info.getAvatar());
                        uiHandler.showToast("修改个人信息成功");
                        // RESULT_OK tells the caller the profile changed before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        // The screen stays open with the entered values, since finish is called
                        // only on success.
                        processNetWorkFailed(status, true, false);
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MODIFY_PHONE) {
            if (resultCode == RESULT_OK) {
                // The new number is read from the application's UserInfo, not from the returned
                // Intent. A result other than RESULT_OK leaves the old text.
                mTVPhone.setText(ClientApplication.getInstance().getUserInfo().getPhone());
            }
        }
    }
}
