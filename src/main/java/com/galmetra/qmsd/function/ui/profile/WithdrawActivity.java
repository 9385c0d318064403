/*
 * Shows the user's balance and first bank card, sends an SMS code and submits a withdrawal.
 * initData starts two separate posts. One is the auth-state call, whose reply is copied onto the
 * application-wide UserInfo and whose balance fills mTVSum. The other is the bank-card call, which
 * labels the target card. Tapping the code link posts the cached phone, and only a successful
 * reply starts a 60-second countdown driven by mVFCodeHandler, which re-enables the link at zero.
 * Submitting sends the trimmed code; success zeroes the cached balance and closes the screen.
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.BankCard;
import com.galmetra.qmsd.function.entity.BankCardList;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatTextView mTVCardName;
    private AppCompatTextView mTVGetVfCode;
    private AppCompatEditText mETVfCode;
    private AppCompatTextView mTVSum;
    private AppCompatButton mBtnSubmit;
    /**
     * Seconds left before a new code may be requested. The countdown runnable writes it and
     * mVFCodeHandler reads it, both on the same handler, so each tick message sees the value the
     * runnable has just set.
     */
    private int timeCount;
    /**
     * Redraws the code link for each tick message. At 0 the label is restored and the link
     * re-enabled; otherwise the remaining seconds are shown. The message carries no data, since
     * the count lives in timeCount.
     */
    private Handler mVFCodeHandler = new Handler() {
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
        setContentView(R.layout.activity_withdraw);
    }

    @Override
    protected void initUI() {
        // The toolbar's home icon just closes the activity.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.withdrawActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTVSum = findViewById(R.id.withdrawActivity_tv_sum);
        mTVCardName = findViewById(R.id.withdrawActivity_tv_bankCardName);
        mTVGetVfCode = findViewById(R.id.withdrawActivity_tv_getVfCode);
        mTVGetVfCode.setOnClickListener(this);
        mETVfCode = findViewById(R.id.withdrawActivity_et_verificationCode);
        mBtnSubmit = findViewById(R.id.withdrawActivity_btn_submit);
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Both requests start at once and may finish in either order; only getSum shows a blocking
        // progress dialog.
        getSum();
        getBankCard();

    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view identity, so these must be the same view objects captured in
        // initUI.
        if (view == mTVGetVfCode) {
            requestVFCode();
        } else if (view == mBtnSubmit) {
            doSubmit();
        }
    }

    private void getSum() {
        // The auth-state request carries an empty data map.
        HashMap<String, String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String returnData) {
                uiHandler.dismissProgressDialog();
                Gson gson = new GsonBuilder().create();
                UserInfo response = gson.fromJson(returnData, UserInfo.class);
                // The reply's fields are copied one by one onto the shared UserInfo instead of
                // replacing it. Other screens holding that object therefore see the refreshed
                // state, and any field not listed here keeps its old value.
                UserInfo userInfo = ClientApplication.getInstance().getUserInfo();
                userInfo.setBaseAuthState(response.getBaseAuthState());
                userInfo.setSchoolAuthState(response.getSchoolAuthState());
                userInfo.setVideoAuthState(response.getVideoAuthState());

                userInfo.setJdAuth(response.getJdAuth());
                userInfo.setMtAuth(response.getMtAuth());
                userInfo.setTaoBaoAuth(response.getTaoBaoAuth());
                userInfo.setQqAuth(response.getQqAuth());
                userInfo.setCallLogAuth(response.getCallLogAuth());
                userInfo.setZmAuth(response.getZmAuth());
                userInfo.setSfzAuth(response.getSfzAuth());
                userInfo.setZmfAuth(response.getZmfAuth());

                userInfo.setCertificateAuthState(response.getCertificateAuthState());
                userInfo.setOtherAuthState(response.getOtherAuthState());
                userInfo.setIsAddBankCardPaied(response.getIsAddBankCardPaied());
                userInfo.setPhone(response.getPhone());
                userInfo.setLimit(response.getLimit());
                userInfo.setBalance(response.getBalance());
                userInfo.setIsBankCardAdded(response.getIsBankCardAdded());
                userInfo.setIsStudent(response.getIsStudent());
                userInfo.setEducationFlag(response.getEducationFlag());
                // The balance is shown in plain string form, with no currency formatting.
                mTVSum.setText(String.valueOf(response.getBalance()));
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, true);

            }
        });
    }

    private void getBankCard() {
        // No data map is set on this request, unlike the other requests.
        Parameter parameter = new Parameter();
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String returnData) {
                Gson gson = new GsonBuilder().create();
                BankCardList response = gson.fromJson(returnData, BankCardList.class);
                // Only the first card in the list is shown; an empty list leaves the label
                // unchanged.
                if (response != null && response.getList().size() > 0) {
                    String number = response.getList().get(0).getCardNum();
                    // Numbers longer than four characters are cut to their last four, so
                    // 6222020000001234 shows as bankName(1234). Shorter or empty numbers show the
                    // bank name alone.
                    if (!TextUtils.isEmpty(number) && number.length() > 4) {
                        number = number.substring(number.length() - 4);
                        mTVCardName.setText(response.getList().get(0).getBankName() + "(" + number + ")");
                    } else {
                        mTVCardName.setText(response.getList().get(0).getBankName());
                    }

                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, true, false);
            }
        });
    }

    private void requestVFCode() {
        Map<String, String> map = new HashMap<>();
        // The phone is whatever the cached UserInfo holds at tap time, for example as refreshed by
        // getSum.
        map.put("phone", ClientApplication.getInstance().getUserInfo().getPhone());
        map.put("type", "tixian");
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String returnData) {
                // The countdown starts only after the server accepts the request, so a failure
                // leaves the link enabled for another try.
                waitingVFCode();
                uiHandler.showToast("验证码已发送至：" + ClientApplication.getInstance().getUserInfo().getPhone());
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }

    // Counts down once per second until a new code may be requested
    private void waitingVFCode() {
        timeCount = 60;
        // A countdown still running from an earlier request is removed, and the link disabled,
        // so no second countdown overlaps it on the same counter.
        mVFCodeHandler.removeCallbacksAndMessages(null);
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));
        // Each run lowers the count and, while it is still 0 or more, posts a tick and reschedules
        // itself one second later. So 60 shows at once and 59 after one second; the tick for 0
        // resets the link, and the next run sees -1 and stops.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ticks and the countdown runnable are dropped, so none of them touches the views
        // after the activity is gone.
        mVFCodeHandler.removeCallbacksAndMessages(null);
    }

    private void doSubmit() {
        // Only the code is sent, not an amount. A blank or all-space code is rejected locally with
        // a toast, and no request is made.
        String vfCode = mETVfCode.getText().toString().trim();
        if (TextUtils.isEmpty(vfCode)) {
            uiHandler.showToast("短信验证码不能为空");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("vfcode", vfCode);
            Parameter parameter = new Parameter();
            parameter.setData(map);
            NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_WITHDRAW_SUBMIT, parameter, new NetworkCallBack() {
                @Override
                public void onStart() {
                    uiHandler.showProgressDialog("正在提交...", false);
                }

                @Override
                public void onSuccess(String returnData) {
                    uiHandler.dismissProgressDialog();
                    uiHandler.showToast("提现申请已提交,请耐心等待");
                    // The cached balance is zeroed locally, without re-fetching it, before the
                    // screen closes.
                    ClientApplication.getInstance().getUserInfo().setBalance(0.00);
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
}
