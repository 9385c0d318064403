/*
 * A base support-library fragment that logs each lifecycle callback and gives subclasses a
 * FragmentUIHandler and a common handler for failed network requests. onCreate creates uiHandler
 * and onCreateView stores the host activity in mContext, so subclasses should use each only after
 * that callback and call super when they override it. processNetWorkFailed shows the error message
 * for ordinary failures. On a session timeout it turns off auto-login and hands control to
 * MainActivity.
 */
package com.galmetra.qmsd.common.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

public class BaseFragment extends Fragment{

    /**
     * Set in onCreateView, so it is null until the first view is created; nothing resets it
     * afterwards.
     */
    protected Context mContext;
    /**
     * Built from the runtime subclass name, so a subclass named X logs as "X-->>>"; most callbacks
     * also append hashCode() to tell apart two instances of the same class.
     */
    protected final String TAG = this.getClass().getSimpleName() + "-->>>";
    /**
     * Created in onCreate, one per fragment instance, so its progress dialog is tied to this
     * fragment.
     */
    protected FragmentUIHandler uiHandler;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG + hashCode(),"onActivityCreated");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new FragmentUIHandler(this);
        Log.d(TAG + hashCode(),"onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext=getActivity();
        Log.d(TAG + hashCode(),"onCreateView");
        // The base Fragment returns no view here, so subclasses that need a view call super and
        // then return their own inflated layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Log.d(TAG + hashCode(),"onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unlike the other callbacks, this log line leaves out the hash code.
        Log.d(TAG ,"onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG + hashCode(),"onResume");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG + hashCode(),"onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG + hashCode(),"onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG + hashCode(),"onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG + hashCode(),"onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG + hashCode(),"onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG + hashCode(),"onSaveInstanceState");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG + hashCode(),"onViewCreated");
    }

    /**
     * 进行统一的网络异常处理，如果是SessionOut异常则重新登录
     *
     * @param status 网络请求的异常规范
     * @param showToast 是否显示错误消息
     */
    protected void processNetWorkFailed(NetworkStatus status, boolean showToast) {
        // Any status not listed falls to the default branch and is ignored.
        switch (status) {
            case STATUS_FAIL_IO_EXCEPTION:
            case STATUS_FAIL_PARAMS_ERROR:
            case STATUS_FAIL_SERVICE_ERROR:
            case STATUS_FAIL_PARSING_ERROR:
                // For these four failure kinds the only effect is the message, and it appears only
                // when showToast is true.
                if (showToast) {
                    uiHandler.showToast(status.getMessage());
                }
                break;
            case STATUS_FAIL_SESSION_OUT:
                // A session timeout ignores showToast: the message is shown whenever the fragment
                // is not being removed, and nothing at all happens while it is being removed.
                if(!isRemoving()){
                    uiHandler.showToast(status.getMessage());
                    // The steps run in order: auto-login is turned off, MainActivity is started
                    // through the session-out path, and then the host activity is finished so it
                    // does not remain behind.
                    AccountsPreference.setAutoLogin(getActivity().getApplicationContext(), false);
                    ActivitySwitcher.startActivityOnSessionOut(getActivity(), MainActivity.class, null);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

}
