/*
 * Runs phone-number registration in three server steps: it loads an image captcha keyed by a fresh
 * random UUID, posts the phone number with that captcha to request an SMS code, then posts the
 * phone, SMS code, password and invite code to the sign-up endpoint. The imgVFCodeUUID field links
 * the image to the SMS request, so the SMS request is only valid after a captcha has loaded. A
 * Handler counts down 60 seconds on the get-code text after an SMS request succeeds. A successful
 * sign-up stores the returned user in account preferences and the application, then either shows a
 * success prompt or tells the host activity a token was got.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.StringUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import top.talnerio.wallet.R;

public class SignUpFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "===SignUpFragment==";

    private AppCompatEditText mETPhone;//手机号码
    private AppCompatEditText mETImgVfCode;//图片验证码
    private AppCompatImageView mIVImgVfCode;//图片验证码显示
    private AppCompatEditText mETVfCode;//验证码
    private AppCompatTextView mTVGetVfCode;//获取验证码
    private AppCompatEditText mETPassword;//注册用户密码
    private AppCompatEditText mETPasswordConfirm;//确认用户密码
    private AppCompatEditText mETWeChat;
    private AppCompatEditText mETQQ;
    private AppCompatEditText mETInvite;//推荐码
    private AppCompatCheckBox mCBProtocol;//服务协议勾选
    private AppCompatTextView mTVProtocol;//服务协议显示
    private AppCompatButton mBtnSubmit;//确认提交按钮

    private LinearLayout mLLSuccessPrompt;
    private AppCompatImageView mIVSuccessPrompt;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so callbacks that can run
     * after detach must check it for null.
     */
    private SignFragmentsInteractionListener mListener;

    /**
     * Must be called before the toolbar home icon is tapped, because that click reads the flag
     * each time it runs.
     */
    public void setFromSignIn(boolean fromSignIn) {
        isFromSignIn = fromSignIn;
    }

    /**
     * When true, the toolbar home icon asks the host to switch to sign-in instead of going back.
     */
    private boolean isFromSignIn = false;//是否直接从登录中跳转过来

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        mETPhone = view.findViewById(R.id.signUpFragment_et_phone);
        mETImgVfCode = view.findViewById(R.id.signUpFragment_et_verificationPic);
        mIVImgVfCode = view.findViewById(R.id.signUpFragment_iv_imageVfCode);
        mETVfCode = view.findViewById(R.id.signUpFragment_et_verificationCode);
        mTVGetVfCode = view.findViewById(R.id.signUpFragment_tv_getVfCode);
        mETPassword = view.findViewById(R.id.signUpFragment_et_password);
        mETPasswordConfirm = view.findViewById(R.id.signUpFragment_et_passwordConfirm);
        mETWeChat = view.findViewById(R.id.signUpFragment_et_weChat);
        mETQQ = view.findViewById(R.id.signUpFragment_et_qq);
        mETInvite = view.findViewById(R.id.signUpFragment_et_inviteCode);
        mCBProtocol = view.findViewById(R.id.signUpFragment_checkBox_protocol);
        mTVProtocol = view.findViewById(R.id.signUpFragment_tv_protocol);
        mBtnSubmit = view.findViewById(R.id.signUpFragment_btn_submit);

        mLLSuccessPrompt = view.findViewById(R.id.signUpFragment_ll_successPrompt);
        // The success prompt stays hidden until a sign-up succeeds and the enter config in
        // AccountsPreference is true.
        mLLSuccessPrompt.setVisibility(View.GONE);
        mIVSuccessPrompt = view.findViewById(R.id.signUpFragment_iv_successPrompt);

        mBtnSubmit.setOnClickListener(this);
        mIVImgVfCode.setOnClickListener(this);
        mTVGetVfCode.setOnClickListener(this);
        mTVProtocol.setOnClickListener(this);
        mIVSuccessPrompt.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The home-icon click sends the sign-in action only when both the flag is set and a
        // listener is attached; otherwise it falls back to the activity's back handling.
        uiHandler.setupCommonToolbarWithHomeIcon(getView(), R.id.signUpFragment_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromSignIn && mListener != null) {
                    mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_TO_SIGN_IN);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });
        // The first captcha is loaded here, so imgVFCodeUUID is set before the user can request an
        // SMS code.
        requestImgVFCode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach");
        // The host activity must implement the listener; any other host fails fast with a
        // RuntimeException when the fragment is attached.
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
        // Drops the pending countdown runnable and any queued tick messages, so no tick touches
        // mTVGetVfCode after the fragment is destroyed.
        mVFCodeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpFragment_iv_imageVfCode:
                requestImgVFCode();
                break;
            case R.id.signUpFragment_tv_getVfCode:
                // The phone number is trimmed, but the image code below is checked untrimmed, so a
                // code of only spaces passes this check.
                String phone = mETPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    uiHandler.showToast("请输入手机号码");
                    break;
                } else if (!StringUtil.isMobilePhone(phone)) {
                    uiHandler.showToast("请输入正确的11位手机号码");
                    break;
                } else if (TextUtils.isEmpty(mETImgVfCode.getText().toString())) {
                    uiHandler.showToast("请输入图片验证码");
                    break;
                }
                requestVFCode();
                break;
            case R.id.signUpFragment_tv_protocol:
                Bundle bundle = new Bundle();
                // The agreement page is a bundled asset, so it opens without a network call.
                bundle.putString("url", "file:///android_asset/html/register.html");
                bundle.putString("title", "示例钱包服务协议");
                ActivitySwitcher.startActivity(getActivity(),
                        WebViewContentActivity.class, bundle, false);
                break;
            case R.id.signUpFragment_btn_submit:
                doRegister();
                break;
            case R.id.signUpFragment_iv_successPrompt:
                // Tapping the success image sends the same token-got action that a sign-up sends
                // directly when the prompt is not shown.
                mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_ON_TOKEN_GOT);
                break;
            default:
                break;
        }

    }

    /**
     * Holds the UUID of the captcha on screen; each reload replaces it, and the server gets this
     * value with the typed image code.
     */
    private String imgVFCodeUUID;

    private void requestImgVFCode() {
        // A fresh UUID per load makes the image URL unique and ties the server's captcha to this
        // request.
        imgVFCodeUUID = UUID.randomUUID().toString();
        // The UUID is appended as the imgVfCodeUUID query value straight after the method name
        // string; no separator is added here.
        String imgUrl = ServerConfig.API_HOST + NetworkInterfaceMethod.GET_METHOD_GET_SIGNUP_IMG_VFCODE.getMethodName() + "imgVfCodeUUID=" + imgVFCodeUUID;
        Log.d(TAG, imgUrl);
        // If the image fails to load, Glide shows the failure icon, and tapping it calls
        // requestImgVFCode again with a new UUID.
        Glide.with(getContext()).load(imgUrl)
                .error(R.mipmap.ic_img_failed_h_normal)
                .into(mIVImgVfCode);
    }

    private void requestVFCode() {
        String phone = mETPhone.getText().toString().trim();
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        // Sends the UUID of the image the user just read, so the server can check the typed code
        // against it.
        map.put("imgVfCodeUUID", imgVFCodeUUID);
        map.put("imgVfCode", mETImgVfCode.getText().toString());

        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_VERTIFICATION_CODE_4_REGISTER, parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在提交...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();
                        // The countdown only starts once the server accepts the request, so a
                        // failed request leaves the button enabled.
                        waitingVFCode();
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        // A new captcha is loaded on failure, replacing imgVFCodeUUID, so the user
                        // must type the new image code before retrying.
                        requestImgVFCode();
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, true);
                    }
                });
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the Looper of the thread that
     * creates the fragment; handleMessage reads timeCount, which the countdown runnable has just
     * set.
     */
    private Handler mVFCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At zero the text goes back to the get-code label and the view is enabled again; any
            // other value is shown as the seconds left.
            if (timeCount == 0) {
                mTVGetVfCode.setText("获取验证码");
                mTVGetVfCode.setEnabled(true);
            } else {
                mTVGetVfCode.setText(String.valueOf(timeCount));
            }
        }
    };
    private int timeCount;

    private void waitingVFCode() {
        // Trace: 60 is shown at once. Each second the runnable decrements and sends a message,
        // giving 59, 58 and so on. On the 60th tick timeCount is 0, so the label is restored. The
        // next tick gives -1, so no message is sent and the runnable is not posted again.
        timeCount = 60;
        // Disabling the view stops another SMS request, and a second countdown, while one is
        // running.
        mTVGetVfCode.setEnabled(false);
        mTVGetVfCode.setText(String.valueOf(timeCount));
        mVFCodeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeCount--;
                if (timeCount >= 0) {
                    // The message is handled before the next run, which comes a second later, so
                    // it shows the value just decremented.
                    mVFCodeHandler.obtainMessage().sendToTarget();
                    mVFCodeHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Checks run in order (phone, SMS code, password, confirmation, agreement), and only the first
     * failing one shows a toast; no request is sent until all pass.
     */
    private void doRegister() {
        String phone = mETPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            uiHandler.showToast("手机号码不能为空");
        } else if (!StringUtil.isMobilePhone(phone)) {
            uiHandler.showToast("请输入正确的11位手机号码");
        } else {
            String vfCode = mETVfCode.getText().toString().trim();
            if (TextUtils.isEmpty(vfCode)) {
                uiHandler.showToast("短信验证码不能为空");
            } else {
                final String password = mETPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    uiHandler.showToast("用户密码不能为空");
                } else if (!password.equals(mETPasswordConfirm.getText().toString().trim())) {
                    uiHandler.showToast("两次输入的密码不一致，请从新输入");
                } else if (!mCBProtocol.isChecked()) {
                    uiHandler.showToast("您必须同意示例钱包服务协议才能注册");
                } else {
                    // The invite code is neither trimmed nor required, so an empty string is sent
                    // as parent_code when the field is blank.
                    String inviteCode = mETInvite.getText().toString();
                    Log.e(TAG, "inviteCode is " + inviteCode);

                    Map<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("vfcode", vfCode);
                    map.put("password", password);
                    map.put("parent_code", inviteCode);

                    Parameter parameter = new Parameter();
                    parameter.setData(map);
                    NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_SIGN_UP, parameter,
                            new NetworkCallBack() {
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
                                    // The response body is parsed straight into UserInfo.
                                    Gson gson = new GsonBuilder().create();
                                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                                    // The login name and password are set on the object because
                                    // they come from the form, not the server, and the stored
                                    // account needs them.
                                    userInfo.setLoginName(phone);
                                    userInfo.setPassword(password);
                                    // The user is saved both as the previous account and in the
                                    // account list, then set on the application as the current
                                    // user.
                                    AccountsPreference.setPreAccountInfo(getActivity(), userInfo);
                                    AccountsPreference.addAccountInfo(getActivity(), userInfo);
                                    ClientApplication.getInstance().setUserInfo(userInfo);
                                    // When this config is true the user taps the success image to
                                    // go on; otherwise the host is told at once that a token was
                                    // got.
                                    if (AccountsPreference.getEnterConfig(getContext())) {
                                        mLLSuccessPrompt.setVisibility(View.VISIBLE);
                                    } else {
                                        mListener.onFragmentInteraction(SignActivity.FRGMENT_ACTION_ON_TOKEN_GOT);
                                    }
                                }

                                @Override
                                public void onFail(NetworkStatus status) {
                                    // A failed sign-up reloads the captcha and clears both code
                                    // fields, so a retry needs a new image code and a new SMS
                                    // code.
                                    requestImgVFCode();
                                    mETImgVfCode.setText("");
                                    mETVfCode.setText("");
                                    uiHandler.dismissProgressDialog();
                                    processNetWorkFailed(status, true);
                                }
                            }
                    );

                }
            }
        }
    }

}
