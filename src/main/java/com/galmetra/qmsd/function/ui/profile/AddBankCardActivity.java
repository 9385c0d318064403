/*
 * Binds a bank card using a card number and a phone number. The auth refresh copies the server's
 * auth, account and bank-card fields onto the shared UserInfo held by ClientApplication. If the
 * ZhiMa auth is None or Fail, it then shows a dialog that either starts ZhiMaAuthActivity for a
 * result or closes this screen. Any returning result runs the refresh again, so the dialog comes
 * back until the auth leaves those two states. Submitting checks the two fields locally, posts
 * them, and on success marks the shared user as card-bound and returns RESULT_OK.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.auth.ZhiMaAuthActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 绑定银行卡界面
 */
public class AddBankCardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed when ZhiMaAuthActivity is started; onActivityResult never compares against it, so any
     * result that comes back triggers the same refresh.
     */
    private static final int REQEST_CODE_ZM = 33;

    private AppCompatEditText mETNumber;
    private AppCompatEditText mETPhone;
    private AppCompatButton mBtnSubmit;

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_bank_card);
    }

    @Override
    protected void initUI() {
        // The home icon finishes without calling setResult, so a caller waiting for a result gets
        // RESULT_CANCELED.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.addBankCardActivity_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mETNumber = findViewById(R.id.addBankCardActivity_et_number);
        mETPhone = findViewById(R.id.addBankCardActivity_et_phone);
        mBtnSubmit = findViewById(R.id.addBankCardActivity_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        findViewById(R.id.addBankCardActivity_tv_supportBank).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The ZhiMa check lives inside the refresh callback, so starting the refresh here is what
        // gates the form.
        updateAuthInfo();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBankCardActivity_btn_submit:
                doSubmit();
                break;
            case R.id.addBankCardActivity_tv_supportBank:
                ActivitySwitcher.startActivity(this, SupportBankListActivity.class, null, false);
                break;
            default:
                break;
        }
    }

    //更新用户认证增值服务等信息
    private void updateAuthInfo() {

        // The auth-state request sends an empty data map, with no fields of its own.
        Map<String, String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                // The progress dialog opened here is dismissed first thing in both onSuccess and
                // onFail, so each outcome closes it.
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();

                Gson gson = new GsonBuilder().create();
                // The response is parsed into a separate UserInfo and copied field by field onto
                // the shared instance rather than replacing it, so any field not copied below
                // keeps its earlier value on the global user.
                UserInfo info = gson.fromJson(result, UserInfo.class);
                UserInfo globalUser = ClientApplication.getInstance().getUserInfo();
                globalUser.setBaseAuthState(info.getBaseAuthState());
                globalUser.setSchoolAuthState(info.getSchoolAuthState());
                globalUser.setVideoAuthState(info.getVideoAuthState());
                globalUser.setJdAuth(info.getJdAuth());
                globalUser.setMtAuth(info.getMtAuth());
                globalUser.setTaoBaoAuth(info.getTaoBaoAuth());
                globalUser.setQqAuth(info.getQqAuth());
                globalUser.setCallLogAuth(info.getCallLogAuth());
                globalUser.setZmAuth(info.getZmAuth());
                globalUser.setSfzAuth(info.getSfzAuth());
                globalUser.setZmfAuth(info.getZmfAuth());
                globalUser.setCertificateAuthState(info.getCertificateAuthState());
                globalUser.setOtherAuthState(info.getOtherAuthState());

                // The second group copies the account and bank-card fields, including
                // isBankCardAdded, so the shared user reflects a card already bound on the server.
                globalUser.setIsAddBankCardPaied(info.getIsAddBankCardPaied());
                globalUser.setPhone(info.getPhone());
                globalUser.setLimit(info.getLimit());
                globalUser.setBalance(info.getBalance());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());

                // This reads back the shared object just updated, so it sees the new ZmAuth. Any
                // value other than None or Fail skips the dialog and leaves the form usable.
                if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.None.intValue ||
                        ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Fail.intValue) {
                    new AlertDialog.Builder(AddBankCardActivity.this)
                            .setTitle("提示")
                            .setMessage("您尚未完成芝麻认证，请到认证界面完成芝麻认证")
                            .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // When ZhiMaAuthActivity returns, onActivityResult calls
                                    // updateAuthInfo again, which re-checks ZmAuth and shows this
                                    // dialog again if the state is still None or Fail.
                                    ActivitySwitcher.startActivityForResult(AddBankCardActivity.this, ZhiMaAuthActivity.class, REQEST_CODE_ZM, null, true);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            // Back while the dialog is showing closes the whole activity, not just
                            // the dialog; returning true consumes the key so the default cancel
                            // handling does not run.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                finish();
                                return true;
                            }
                            return false;
                        }
                    }).create().show();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // On failure the screen stays open and the ZhiMa check is not reached, because
                // that check runs only in onSuccess.
                processNetWorkFailed(status, false, false);
            }
        });
    }

    /**
     * The checks run in order: empty card number, then empty phone, then StringUtil.isMobilePhone.
     * The first one that fails shows its toast and nothing is posted. Both inputs are trimmed
     * first, so a field of only spaces counts as empty. For example, number "6222" with phone
     * "138" passes the first two checks and stops at the phone-format toast. The card number is
     * checked only for being non-empty.
     */
    private void doSubmit() {
        String number = mETNumber.getText().toString().trim();
        String phone = mETPhone.getText().toString().trim();

        if (TextUtils.isEmpty(number)) {
            uiHandler.showToast("银行卡号不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
        } else if (!StringUtil.isMobilePhone(phone)) {
            uiHandler.showToast("请输入正确的11位手机号码");
        } else {
            Map<String, String> map = new HashMap<>();
            // card_number and phone are the field names this bind endpoint reads; the values are
            // the trimmed inputs.
            map.put("card_number", number);
            map.put("phone", phone);
            Parameter parameter = new Parameter();
            parameter.setData(map);

            NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_ADD_BANK_CARD, parameter, new NetworkCallBack() {
                @Override
                public void onStart() {
                    uiHandler.showProgressDialog("正在绑定...", false);
                }

                @Override
                public void onSuccess(String result) {
                    uiHandler.dismissProgressDialog();
                    // The local flag is set to 1 straight away, and the response body is not read,
                    // so later readers of the shared UserInfo see the card as bound without
                    // another refresh.
                    ClientApplication.getInstance().getUserInfo().setIsBankCardAdded(1);
                    // RESULT_OK is set before finish so that it is the result delivered to the
                    // caller's onActivityResult.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFail(NetworkStatus status) {
                    uiHandler.dismissProgressDialog();
                    processNetWorkFailed(status, true, false);
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs for every request and result code, including a cancelled ZhiMa flow, so the
        // auth gate is evaluated again each time.
        updateAuthInfo();
    }
}
