/*
 * Signs a user in with phone number and password: the fields are prefilled from the last stored
 * account, verifyInput checks them, and doLogin posts them and stores the parsed user. Links on
 * the screen ask the host activity to show sign-up or password reset. A successful login reports a
 * finished sign-in through SignFragmentsInteractionListener.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 登录界面碎片
 */

public class SignInFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; onSuccess skips all storage when it is null.
     */
    private SignFragmentsInteractionListener mListener;
    private AppCompatEditText mETPhone, mETPassword;
    private AppCompatTextView mTVSignUp, mTVResetPassword;
    private AppCompatButton mBtnSubmit;
    private static final String TAG ="===SignInFragment==";

    public SignInFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: getActivity() = " + getActivity() );
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated: getActivity() = " + getActivity() );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(TAG, "onCreateView: getActivity() = " + getActivity() );
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        mETPhone = view.findViewById(R.id.signInFragment_et_phone);
        mETPassword = view.findViewById(R.id.signInFragment_et_password);

        // When a last-used account exists, both fields are filled from it so a returning user can
        // submit at once; successful login and reset both store that account.
        if(null != AccountsPreference.getPreAccount(getActivity())) {
            mETPhone.setText(AccountsPreference.getPreAccount(getActivity()).getLoginName());
            mETPassword.setText(AccountsPreference.getPreAccount(getActivity()).getPassword());
        }

        mTVSignUp = view.findViewById(R.id.signInFragment_tv_signUp);
        mTVSignUp.setOnClickListener(this);
        mTVResetPassword = view.findViewById(R.id.signInFragment_tv_resetPassword);
        mTVResetPassword.setOnClickListener(this);
        mBtnSubmit = view.findViewById(R.id.signInFragment_btn_submit);
        mBtnSubmit.setOnClickListener(this);

        View mLlBottomIcons = view.findViewById(R.id.ll_bottom_icon);
        // A stored preference decides whether the bottom icon row is shown or removed from the
        // layout; GONE also frees its space.
        boolean config = AccountsPreference.getEnterConfig(getContext());
        if (config) {
            mLlBottomIcons.setVisibility(View.VISIBLE);
        } else {
            mLlBottomIcons.setVisibility(View.GONE);
        }

        // Sign-in is the root of these screens, so its toolbar gets no home icon.
        uiHandler.setupCommonToolbarWithoutHomeIcon(view, R.id.signInFragment_toolBar, null);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach");
        // A host that does not implement the listener fails at attach time.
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
        Log.e(TAG, "onDetach");
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signInFragment_tv_resetPassword:
                // Link clicks are forwarded to the host, which swaps in the reset or sign-up
                // fragment.
                mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_TO_RESET_PASSWORD);
                break;
            case R.id.signInFragment_btn_submit:
                if(verifyInput()) {
                    doLogin();
                }
                break;
            case R.id.signInFragment_tv_signUp:
                mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_TO_SIGN_UP);
                break;
            default:
                break;
        }
    }

    /**
     * Checks phone empty, phone format and password empty in that order, stopping at the first
     * failure with one toast; the password gets no other check.
     */
    private boolean verifyInput() {
        String phone = mETPhone.getText().toString().trim();
        String password = mETPassword.getText().toString().trim();
        boolean resultSuccess = false;
        if(TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
        } else {
            if(StringUtil.isMobilePhone(phone)) {
                if(TextUtils.isEmpty(password)) {
                    uiHandler.showToast("用户密码不能为空");
                } else {
                    resultSuccess = true;
                }
            } else {
                uiHandler.showToast("请输入正确的11位手机号码");
            }
        }
        return resultSuccess;
    }

    private void doLogin() {
        // The trimmed values are sent and also kept final for the callback, which stores them with
        // the returned user.
        final String phone = mETPhone.getText().toString().trim();
        final String password = mETPassword.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_IN, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在登录...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                // The screen was left while the request ran.
                if (null == mListener) {
                    return;
                }
                Gson gson = new GsonBuilder().create();
                // The reply is parsed as a UserInfo; login name and password then come from the
                // fields, not from the reply.
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                userInfo.setLoginName(phone);
                userInfo.setPassword(password);
                /*
                 * 设置记住密码，自动登录
                 */
                AccountsPreference.setPreAccountInfo(getActivity(), userInfo);
                // Unlike the reset flow, auto-login is switched on here.
                AccountsPreference.setAutoLogin(getActivity(), true);
                AccountsPreference.addAccountInfo(getActivity(), userInfo);
                // The user must be on the application before the host hears of it, since the host
                // reads the user id to bind the push alias.
                ClientApplication.getInstance().setUserInfo(userInfo);

                mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_ON_TOKEN_GOT);
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // Failures go to the base class handler once the dialog is closed.
                processNetWorkFailed(status, true);
            }
        });
    }
}
