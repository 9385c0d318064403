/*
 * Binds a bank card in two steps using an SMS code. It runs the same auth refresh and ZhiMa gate
 * on data init and after any returning result. Tapping the get-code label checks the card number
 * and reserved phone, posts them, and stores the returned outOrderNo. A non-empty order number
 * starts a 60-second countdown: a Runnable reposts itself on mVFCodeHandler and sends a message
 * each tick, and the handler redraws the label. Submit sends outOrderNo with the typed code; on
 * success it marks the shared user as card-bound and returns RESULT_OK.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

/**
 * 添加银行卡
 */
public class AddBankCardActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Used when starting ZhiMaAuthActivity; onActivityResult ignores it and refreshes for any
     * result.
     */
    private static final int REQEST_CODE_ZM = 33;

    private AppCompatEditText mETNumber;
    private AppCompatEditText mETName;
    private AppCompatEditText mETPhone;
    private AppCompatEditText mETVfCode;
    private AppCompatButton mBtnSubmit;
    private AppCompatTextView mTVGetVfCode;

    /**
     * Set from each get-code response and read by doSubmit, so a submit pairs the typed code with
     * the order number from the latest response that carried one; it stays null until then.
     */
    private String outOrderNo;
    //倒计时
    private int timeCount;

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_bank_card2);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.addBankCardActivity2_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mETNumber = findViewById(R.id.addBankCardActivity2_et_number);
        mETNumber.addTextChangedListener(watcher);
        mETName = findViewById(R.id.addBankCardActivity2_et_name);
        mETPhone = findViewById(R.id.addBankCardActivity2_et_phone);
        mETVfCode = findViewById(R.id.addBankCardActivity2_et_verificationCode);
        mBtnSubmit = findViewById(R.id.addBankCardActivity2_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        // The get-code label is both the button and the countdown display; it is disabled while a
        // countdown runs.
        mTVGetVfCode = findViewById(R.id.addBankCardActivity2_tv_getVfCode);
        mTVGetVfCode.setOnClickListener(this);
        findViewById(R.id.addBankCardActivity2_tv_supportBank).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The ZhiMa gate is inside the refresh callback, so this call is what checks the auth when
        // data is initialised.
        updateAuthInfo();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBankCardActivity2_tv_getVfCode:
                requestVFCode();
                break;

            case R.id.addBankCardActivity2_btn_submit:
                doSubmit();
                break;
            case R.id.addBankCardActivity2_tv_supportBank:
                ActivitySwitcher.startActivity(this, SupportBankListActivity.class, null, false);
                break;
            default:
                break;
        }
    }

    //更新用户认证增值服务等信息
    private void updateAuthInfo() {

        Map<String, String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                // Both onSuccess and onFail dismiss this dialog first.
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();

                Gson gson = new GsonBuilder().create();
                // The parsed response is copied field by field onto the shared UserInfo, not
                // swapped in, so fields not listed keep their earlier values.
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

                globalUser.setIsAddBankCardPaied(info.getIsAddBankCardPaied());
                globalUser.setPhone(info.getPhone());
                globalUser.setLimit(info.getLimit());
                globalUser.setBalance(info.getBalance());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());

                // This reads the freshly updated shared object; only None or Fail shows the
                // dialog.
                if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.None.intValue ||
                        ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Fail.intValue) {
                    new AlertDialog.Builder(AddBankCardActivity2.this)
                            .setTitle("提示")
                            .setMessage("您尚未完成芝麻认证，请到认证界面完成芝麻认证")
                            .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On return, onActivityResult reruns updateAuthInfo, so the
                                    // dialog reappears while ZmAuth stays None or Fail.
                                    ActivitySwitcher.startActivityForResult(AddBankCardActivity2.this, ZhiMaAuthActivity.class, REQEST_CODE_ZM, null, true);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                            // Back on the dialog finishes the activity and is consumed, so the
                            // dialog's own cancel does not run.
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
                // A failed refresh leaves the screen open without the ZhiMa check, which runs only
                // on success.
                processNetWorkFailed(status, false, false);
            }
        });
    }

    //请求获取短信验证码
    private void requestVFCode() {

        // The checks run in order: card number, then empty phone, then the mobile format check.
        // Only when all pass is the code request posted. Inputs are trimmed, so spaces alone count
        // as empty.
        String number = mETNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            uiHandler.showToast("银行卡号不能为空");
        } else {
            String phone = mETPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                uiHandler.showToast("预留手机号码不能为空");
            } else if (!StringUtil.isMobilePhone(phone)) {
                uiHandler.showToast("请输入正确的11位手机号码");
            } else {
                Map<String, String> map = new HashMap<>();
                // bankCardNo and mobileNo are this code endpoint's field names; they differ from
                // the ones used by the submit call.
                map.put("bankCardNo", number);
                map.put("mobileNo", phone);
                Parameter parameter = new Parameter();
                parameter.setData(map);

                NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_BANK_VF_CODE, parameter, new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在验证...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws JSONException when the key is absent. The exception
                            // is printed with the same failure toast, and outOrderNo keeps its
                            // earlier value. The countdown and the "sent" toast come only with an
                            // order number.
                            outOrderNo = jsonObject.getString("outOrderNo");
                            // An empty order number is treated as a failure: no countdown starts,
                            // and the label stays enabled so the user can try again.
                            if (TextUtils.isEmpty(outOrderNo)) {
                                uiHandler.showToast("验证失败");
                            } else {
                                // The countdown starts only after a non-empty order number is
                                // stored, so every countdown matches an order that doSubmit can
                                // send.
                                waitingVFCode();
                                uiHandler.showToast("短信验证码已发送");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHandler.showToast("验证失败");
                        }
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, true, false);
                    }
                });
            }
        }
    }

    /**
     * Each message carries no data. The handler reads timeCount as it is when the message is
     * handled: at 0 it restores the label text and re-enables it, otherwise it shows the number.
     */
    private Handler mVFCodeHandler = new Handler() {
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

    //等待验证码
    private void waitingVFCode() {

        // Worked example: 60 is shown at once. One second later the Runnable makes it 59 and sends
        // a message that shows "59". At the 60th second it reaches 0, the message restores the
        // label, and the Runnable posts itself once more. That final run makes it -1, fails the
        // check and stops the chain.
        timeCount = 60;
        // A disabled view ignores clicks, so a second countdown chain cannot start while this one
        // runs.
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));

        mVFCodeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                timeCount--;

                if (timeCount >= 0) {
                    mVFCodeHandler.obtainMessage().sendToTarget();
                    // The Runnable reposts itself by passing this, one second apart, until
                    // timeCount drops below 0.
                    mVFCodeHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending Runnable and message on this handler, ending the
        // countdown so no tick touches the label after the activity is destroyed.
        mVFCodeHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only the SMS code is checked here; the card and phone were checked when the code was
     * requested.
     */
    private void doSubmit() {
        String vfCode = mETVfCode.getText().toString().trim();

        if (TextUtils.isEmpty(vfCode)) {
            uiHandler.showToast("短信验证码不能为空");
        } else {
            Map<String, String> map = new HashMap<>();
            // The order number comes from the latest get-code response that carried one.
            map.put("outOrderNo", outOrderNo);
            map.put("vfcode", vfCode);
            Parameter parameter = new Parameter();
            parameter.setData(map);

            NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_ADD_BANK_CARD2, parameter, new NetworkCallBack() {
                @Override
                public void onStart() {
                    uiHandler.showProgressDialog("正在绑定...", false);
                }

                @Override
                public void onSuccess(String result) {
                    uiHandler.dismissProgressDialog();
                    // The shared flag is set to 1 at once and the response body is not read, so
                    // other readers of UserInfo see the card as bound.
                    ClientApplication.getInstance().getUserInfo().setIsBankCardAdded(1);
                    // RESULT_OK is set before finish so that it is the result the caller receives.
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

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This runs for any request and result code, so each return from ZhiMaAuthActivity
        // re-evaluates the auth gate.
        updateAuthInfo();
    }
}
