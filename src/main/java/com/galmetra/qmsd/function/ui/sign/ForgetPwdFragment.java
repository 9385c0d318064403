/*
 * Resets a forgotten password in two network steps: the phone number is posted to request an SMS
 * code, then phone, code and new password are posted together, and a successful reply is parsed as
 * the signed-in user. A click on the code link runs requestVFCode, whose success calls
 * waitingVFCode to start a 60-second countdown. timeCount carries that count between the tick
 * runnable and mVFCodeHandler, which paints it onto the link. The submit button runs verifyInput
 * and only then doReset, which stores the account and tells the host activity through
 * SignFragmentsInteractionListener.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so null means the fragment is not attached; the
     * reset callback checks it before storing anything.
     */
    private SignFragmentsInteractionListener mListener;
    private AppCompatEditText mETPhone, mETPassword, mETPasswordConfirm, mETVfCode;
    private AppCompatButton mBtnSubmit;
    private AppCompatTextView mTVGetVfCode;
    /**
     * Seconds left before another code may be requested; waitingVFCode sets it to 60, the tick
     * runnable lowers it once per second, and mVFCodeHandler reads it to decide what to show.
     */
    private int timeCount;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the countdown runnable
     * and its repaint messages run on that thread in posting order.
     */
    private Handler mVFCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Zero is the last tick: the link gets its label back and becomes clickable again; any
            // other value is shown as the remaining seconds, e.g. 59 after the first second.
            if(0 == timeCount) {
                mTVGetVfCode.setText("获取验证码");
                mTVGetVfCode.setEnabled(true);
            } else {
                mTVGetVfCode.setText(String.valueOf(timeCount));
            }
        }
    };

    public ForgetPwdFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        mETPhone = view.findViewById(R.id.forgetPwdFragment_et_phone);
        mETPassword = view.findViewById(R.id.forgetPwdFragment_et_password);
        mETPasswordConfirm = view.findViewById(R.id.forgetPwdFragment_et_passwordConfirm);
        mETVfCode = view.findViewById(R.id.forgetPwdFragment_et_verificationCode);
        mBtnSubmit = view.findViewById(R.id.forgetPwdFragment_btn_submit);
        // The submit button and the code link share this fragment's onClick, which tells them
        // apart by view id.
        mBtnSubmit.setOnClickListener(this);
        mTVGetVfCode = view.findViewById(R.id.forgetPwdFragment_tv_getVfCode);
        mTVGetVfCode.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar's home icon returns to the sign-in fragment through the host; nothing
        // happens once the fragment is detached and mListener is null.
        uiHandler.setupCommonToolbarWithHomeIcon(getView(), R.id.forgetPwdFragment_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null != mListener) {
                    mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_TO_SIGN_IN);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means every later use of mListener can assume a host that swaps the sign
        // fragments.
        if (context instanceof SignFragmentsInteractionListener) {
            mListener = (SignFragmentsInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement SignFragmentsInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued ticks and repaint messages, so the countdown cannot touch mTVGetVfCode
        // after the fragment is destroyed.
        mVFCodeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.forgetPwdFragment_tv_getVfCode:
                // The phone is checked before any request: empty and badly formed numbers each get
                // their own toast, and only a number passing StringUtil.isMobilePhone reaches
                // requestVFCode.
                String phone = mETPhone.getText().toString().trim();
                if(TextUtils.isEmpty(phone)) {
                    uiHandler.showToast("请输入手机号码");
                } else {
                    if(StringUtil.isMobilePhone(phone)) {
                        requestVFCode();
                    } else {
                        uiHandler.showToast("请输入正确的11位手机号码");
                    }
                }
                break;
            case R.id.forgetPwdFragment_btn_submit:
                if(verifyInput()) {
                    doReset();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 获取验证码
     */
    private void requestVFCode() {
        // Only the phone number is sent; the progress dialog shows on start and is dismissed on
        // both outcomes, and failures go to the base class's processNetWorkFailed.
        final String phone = mETPhone.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                // The countdown starts only after the server accepts the request, so a failed
                // request leaves the link enabled for another try.
                waitingVFCode();
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });
    }

    /**
     * Disables the link and shows 60 at once; each second the runnable lowers timeCount and, while
     * it is still zero or more, sends a repaint message and posts itself again.
     */
    private void waitingVFCode() {
        timeCount = 60;
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Trace: after 60 ticks timeCount is 0 and the handler restores the link; the 61st
                // tick lowers it to -1, fails the check and ends the chain without posting again.
                timeCount--;
                if(timeCount >= 0) {
                    Message msg = mVFCodeHandler.obtainMessage();
                    msg.sendToTarget();
                    mVFCodeHandler.postDelayed(this, 1000);
                }
            }
        };
        mVFCodeHandler.postDelayed(runnable, 1000);
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with one toast: phone empty,
     * phone format, code empty, password empty, confirmation empty, and finally the two trimmed
     * passwords must match exactly.
     */
    private boolean verifyInput() {
        String phone = mETPhone.getText().toString().trim();
        String vfCode = mETVfCode.getText().toString().trim();
        String password = mETPassword.getText().toString().trim();
        String passwordConfirm = mETPasswordConfirm.getText().toString().trim();
        boolean resultSuccess = false;
        if(TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
        } else {
            if(StringUtil.isMobilePhone(phone)) {
                if(TextUtils.isEmpty(vfCode)) {
                    uiHandler.showToast("短信验证码不能为空");
                } else {
                    if(TextUtils.isEmpty(password)) {
                        uiHandler.showToast("用户密码不能为空");
                    } else {
                        if(TextUtils.isEmpty(passwordConfirm)) {
                            uiHandler.showToast("请再次输入面");
                        } else {
                            if(password.equals(passwordConfirm)) {
                                resultSuccess = true;
                            } else {
                                uiHandler.showToast("两次输入的密码不一致，请从新输入");
                                // On a mismatch both password fields are cleared so the pair is
                                // typed again; phone and code stay.
                                mETPassword.setText("");
                                mETPasswordConfirm.setText("");
                            }
                        }
                    }
                }
            } else {
                uiHandler.showToast("请输入正确的11位手机号码");
            }
        }
        return resultSuccess;
    }

    /**
     * The password sent is the trimmed first field; the confirmation was only used by verifyInput.
     */
    private void doReset() {
        final String phone = mETPhone.getText().toString().trim();
        String vfCode = mETVfCode.getText().toString().trim();
        final String password = mETPassword.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("vfcode", vfCode);
        map.put("password", password);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_FORGET_PASSWORD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                // The screen was left while the request ran.
                if (null == mListener) {
                    return;
                }
                // The reply body is parsed as a UserInfo, then given the phone as login name and
                // the new password so the stored account can prefill sign-in later.
                Gson gson = new GsonBuilder().create();
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                userInfo.setLoginName(phone);
                userInfo.setPassword(password);

                // Unlike sign-in, auto-login is not switched on here; the account is stored as the
                // last used one and added to the saved list.
                AccountsPreference.setPreAccountInfo(getActivity(), userInfo);
                AccountsPreference.addAccountInfo(getActivity(), userInfo);
                // The user must be set on the application before the host is notified, because the
                // host reads the user id from it to bind the push alias.
                ClientApplication.getInstance().setUserInfo(userInfo);

                mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_ON_TOKEN_GOT);
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });
    }
}
