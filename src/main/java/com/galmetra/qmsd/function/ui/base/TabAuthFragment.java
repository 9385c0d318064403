/*
 * Shows thirteen authentication states taken from the global UserInfo and opens three
 * authentication screens from five rows. Each display pass reads ClientApplication's user, so
 * states appear at once from memory. updateAuthState then asks the server, copies the reply into
 * that shared user, and repaints if the fragment is still attached. The same two steps run on
 * every onResume and whenever the REFRESH_AUTH_STATUS_ACTION broadcast arrives, through a receiver
 * registered on the host activity from onCreate until onDestroy. The server call is skipped when
 * nobody is logged in.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.Constant;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.auth.OtherAuthActivity;
import com.galmetra.qmsd.function.ui.auth.VideoAuthActivity;
import com.galmetra.qmsd.function.ui.auth.ZhiMaAuthActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 认证页：显示用户的各项认证状态，进入芝麻、视频和其他认证
 */
public class TabAuthFragment extends BaseFragment implements View.OnClickListener {

    /*必选认证*/
    private AppCompatTextView mTVZmAuth;
    private AppCompatTextView mTVSfzAuth;
    private AppCompatTextView mTVZmfAuth;
    private AppCompatTextView mTVBaseAuth;
    private AppCompatTextView mTVVideoAuth;
    private AppCompatTextView mTVTaoBaoAuth;
    private AppCompatTextView mTVQqAuth;
    private AppCompatTextView mTVCallLogAuth;
    /*可选认证*/
    private AppCompatTextView mTVSchoolAuth;
    private AppCompatTextView mTVJdAuth;
    private AppCompatTextView mTVMtAuth;
    private AppCompatTextView mTVCertificateAuth;
    private AppCompatTextView mTVOtherAuth;

    /**
     * Created at most once by registerBroadCase; the same instance is passed to registerReceiver
     * and, in onDestroy, to unregisterReceiver.
     */
    MyBroadCaseReceiver myBroadCaseReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate follows onAttach, so getActivity() is non-null for the registration.
        registerBroadCase();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tab_auth, container, false);

        // Cached for updateAuthStateView, and replaced each time the view is recreated.
        mTVZmAuth = view.findViewById(R.id.tabAuthFragment_tv_zmAuth);
        mTVSfzAuth = view.findViewById(R.id.tabAuthFragment_tv_sfzAuth);
        mTVZmfAuth = view.findViewById(R.id.tabAuthFragment_tv_zmfAuth);
        mTVBaseAuth = view.findViewById(R.id.tabAuthFragment_tv_baseAuth);
        mTVVideoAuth = view.findViewById(R.id.tabAuthFragment_tv_videoAuth);
        mTVTaoBaoAuth = view.findViewById(R.id.tabAuthFragment_tv_taoBaoAuth);
        mTVQqAuth = view.findViewById(R.id.tabAuthFragment_tv_qqAuth);
        mTVCallLogAuth = view.findViewById(R.id.tabAuthFragment_tv_callLogAuth);
        mTVSchoolAuth = view.findViewById(R.id.tabAuthFragment_tv_schoolAuth);
        mTVJdAuth = view.findViewById(R.id.tabAuthFragment_tv_jdAuth);
        mTVMtAuth = view.findViewById(R.id.tabAuthFragment_tv_mtAuth);
        mTVCertificateAuth = view.findViewById(R.id.tabAuthFragment_tv_certificateAuth);
        mTVOtherAuth = view.findViewById(R.id.tabAuthFragment_tv_otherAuth);

        // 芝麻认证同时完成身份证和芝麻分认证
        view.findViewById(R.id.tabAuthFragment_ll_zmAuth).setOnClickListener(this);
        view.findViewById(R.id.tabAuthFragment_ll_sfzAuth).setOnClickListener(this);
        view.findViewById(R.id.tabAuthFragment_ll_zmfAuth).setOnClickListener(this);
        // Only the zm, sfz, zmf, video and other rows get a listener; the remaining states have no
        // clickable row set here.
        view.findViewById(R.id.tabAuthFragment_ll_videoAuth).setOnClickListener(this);
        view.findViewById(R.id.tabAuthFragment_ll_otherAuth).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The zmAuth, sfzAuth and zmfAuth ids fall through to one case, so any of the three opens
        // ZhiMaAuthActivity.
        switch (v.getId()) {
            case R.id.tabAuthFragment_ll_zmAuth:
            case R.id.tabAuthFragment_ll_sfzAuth:
            case R.id.tabAuthFragment_ll_zmfAuth:
                ActivitySwitcher.startActivity(getActivity(), ZhiMaAuthActivity.class, null, true);
                break;
            case R.id.tabAuthFragment_ll_videoAuth:
                ActivitySwitcher.startActivity(getActivity(), VideoAuthActivity.class, null, true);
                break;
            case R.id.tabAuthFragment_ll_otherAuth:
                ActivitySwitcher.startActivity(getActivity(), OtherAuthActivity.class, null, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // Paints from the in-memory user first, so the rows fill without waiting for the network,
        // then refreshes from the server only when a user is logged in.
        super.onResume();
        updateAuthStateView();
        if (ClientApplication.getInstance().getUserInfo() != null) {
            updateAuthState();
        }
    }

    /**
     * 从服务器刷新认证状态等字段，合并到全局用户（需已登录）
     */
    public void updateAuthState() {
        // The request carries an empty data map; nothing user-specific is added here.
        Map<String, String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        // Sent with post despite the GET_ prefix; the reply arrives through the callback below.
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {

            // No loading indicator is shown for this background refresh.
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                // A fresh parse: any key missing from the reply leaves 0 or null in info, and the
                // copies below write those defaults over the stored values.
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);
                // Read at reply time, not request time, so a logout during the call is seen here.
                UserInfo globalUser = ClientApplication.getInstance().getUserInfo();
                // 应答回来前已退出登录
                if (globalUser == null) {
                    return;
                }
                // Copies auth states, money figures, bank card flags and a few profile fields.
                // userId, token, nickName, avatar, the invitation code and URLs, and feeOfPay keep
                // their stored values.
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
                globalUser.setQq(info.getQq());
                globalUser.setWeChat(info.getWeChat());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());
                // 界面已离开时只更新全局数据
                if (!isRemoving() && getContext() != null) {
                    updateAuthStateView();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                // The stored user and the rows keep their previous values; reporting the failure
                // is left to BaseFragment.
                processNetWorkFailed(status, false);
            }
        });
    }

    /**
     * 按全局用户显示各项认证状态，未登录时全部显示未认证
     */
    private void updateAuthStateView() {
        // Reads the shared user on each call, so changes made by other screens show up on the next
        // pass.
        UserInfo user = ClientApplication.getInstance().getUserInfo();
        // Code 0, which showAuthState renders as not authenticated.
        int none = AppConstants.AuthStatus.None.intValue;
        showAuthState(mTVZmAuth, user == null ? none : user.getZmAuth());
        showAuthState(mTVSfzAuth, user == null ? none : user.getSfzAuth());
        showAuthState(mTVZmfAuth, user == null ? none : user.getZmfAuth());
        showAuthState(mTVBaseAuth, user == null ? none : user.getBaseAuthState());
        showAuthState(mTVVideoAuth, user == null ? none : user.getVideoAuthState());
        showAuthState(mTVTaoBaoAuth, user == null ? none : user.getTaoBaoAuth());
        showAuthState(mTVQqAuth, user == null ? none : user.getQqAuth());
        showAuthState(mTVCallLogAuth, user == null ? none : user.getCallLogAuth());
        showAuthState(mTVSchoolAuth, user == null ? none : user.getSchoolAuthState());
        showAuthState(mTVJdAuth, user == null ? none : user.getJdAuth());
        showAuthState(mTVMtAuth, user == null ? none : user.getMtAuth());
        showAuthState(mTVCertificateAuth, user == null ? none : user.getCertificateAuthState());
        showAuthState(mTVOtherAuth, user == null ? none : user.getOtherAuthState());
    }

    /**
     * Maps 1 to orange "认证中", 2 to green "已认证" and 3 to red "认证失败". 0 and any unknown code, e.g.
     * 7, fall through to gray "未认证".
     */
    private void showAuthState(AppCompatTextView textView, int state) {
        if (state == AppConstants.AuthStatus.Approving.intValue) {
            textView.setText("认证中");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.orange));
        } else if (state == AppConstants.AuthStatus.Success.intValue) {
            textView.setText("已认证");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
        } else if (state == AppConstants.AuthStatus.Fail.intValue) {
            textView.setText("认证失败");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
        } else {
            textView.setText("未认证");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_heavy));
        }
    }

    //注册广播
    public void registerBroadCase() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.REFRESH_AUTH_STATUS_ACTION);
        // Reuses an existing receiver, so onDestroy always unregisters the same instance that was
        // registered.
        if (myBroadCaseReceiver == null) {
            myBroadCaseReceiver = new MyBroadCaseReceiver();
        }
        // Registered on the activity's context, so onDestroy has to unregister it from that same
        // activity.
        getActivity().registerReceiver(myBroadCaseReceiver, filter);
    }

    //接收广播：切换到认证页时刷新
    class MyBroadCaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action even though the filter admits only this one.
            if (Constant.REFRESH_AUTH_STATUS_ACTION.equals(intent.getAction())) {
                // Same sequence as onResume: repaint from memory, then fetch if someone is logged
                // in.
                updateAuthStateView();
                if (ClientApplication.getInstance().getUserInfo() != null) {
                    updateAuthState();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity() is still non-null here because onDestroy runs before onDetach; this call
        // pairs with the registration in onCreate.
        getActivity().unregisterReceiver(myBroadCaseReceiver);
    }
}
