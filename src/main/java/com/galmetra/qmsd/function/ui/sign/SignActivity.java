/*
 * Hosts the sign-in, sign-up and password-reset fragments in one container and swaps them on codes
 * the fragments send through onFragmentInteraction. The launch intent sets mode and whether
 * sign-in or sign-up shows first, and saveInstanceState and initGlobalAttributes keep both values
 * across recreation. Once a fragment reports that the user is signed in, the activity binds a push
 * alias, leaves according to mode and starts BaseInfoService.
 */
package com.galmetra.qmsd.function.ui.sign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.service.BaseInfoService;

import java.util.Set;

import top.talnerio.wallet.R;

/**
 * 注册登录界面活动
 */

public class SignActivity extends BaseActivity implements SignFragmentsInteractionListener {
    private FragmentManager mFragmentManager;
    /**
     * Fragment instances are cached and reused by later swaps; each stays null until first shown
     * or restored.
     */
    private SignInFragment mFragmentSignIn;
    private SignUpFragment mFragmentSignUp;
    private ForgetPwdFragment mFragmentForgetPwd;
    /**
     * One of the MODE_ constants, deciding where to go after sign-in; any other value leads
     * nowhere, but the service is still started.
     */
    private int mode;
    /**
     * True shows sign-in first, false sign-up; initData reads it only when no fragment was
     * restored.
     */
    private boolean isSignIn;
    public static final int MODE_NORMAL = 1;            // 直接登录
    public static final int MODE_LOGIN_RESULT = 2;      // 回传登录结果
    public static final int MODE_OTHER_ACTIVITY_RESULT = 3;      // 其他页面调用结果
    /**
     * Action codes the fragments pass to onFragmentInteraction; the first three swap fragments,
     * the last reports a finished sign-in.
     */
    public static final int FRGMENT_ACTION_TO_SIGN_IN = 1;
    public static final int FRGMENT_ACTION_TO_SIGN_UP = 2;
    public static final int FRGMENT_ACTION_TO_RESET_PASSWORD = 3;
    public static final int FRGMENT_ACTION_ON_TOKEN_GOT = 4;

    public SignActivity() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sign);
    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void initData() {
        mFragmentManager = getSupportFragmentManager();
        // A recreated screen keeps the fragment the manager restored.
        Fragment restored = mFragmentManager.findFragmentById(R.id.signActivity_fragments);
        // Only the cached field matching the restored fragment's type is filled; the others stay
        // null and are created on their first swap.
        if (restored instanceof SignInFragment) {
            mFragmentSignIn = (SignInFragment) restored;
        } else if (restored instanceof SignUpFragment) {
            mFragmentSignUp = (SignUpFragment) restored;
        } else if (restored instanceof ForgetPwdFragment) {
            mFragmentForgetPwd = (ForgetPwdFragment) restored;
        }
        // Adding again here would stack a second fragment over the restored one in the same
        // container.
        if (restored != null) {
            return;
        }
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // isSignIn must already have been set by initGlobalAttributes when this runs.
        if(isSignIn) {
            mFragmentSignIn = new SignInFragment();
            fragmentTransaction.add(R.id.signActivity_fragments, mFragmentSignIn);
        } else {
            mFragmentSignUp = new SignUpFragment();
            fragmentTransaction.add(R.id.signActivity_fragments, mFragmentSignUp);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putInt("mode", mode);
        outState.putBoolean("isSignIn", isSignIn);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Saved state wins over the intent, so a recreated activity keeps its mode even if the
            // intent lacks the extras; the defaults are MODE_NORMAL and sign-in first.
            mode = savedInstanceState.getInt("mode", MODE_NORMAL);
            isSignIn = savedInstanceState.getBoolean("isSignIn", true);
        } else {
            mode =  getIntent().getIntExtra("mode", MODE_NORMAL);
            isSignIn = getIntent().getBooleanExtra("isSignIn", true);
        }
    }

    @Override
    public void onFragmentInteraction(int actionCode) {
        FragmentTransaction fragmentTransaction;
        switch (actionCode) {
            case FRGMENT_ACTION_TO_SIGN_IN:
                if(null == mFragmentSignIn) {
                    mFragmentSignIn = new SignInFragment();
                }
                fragmentTransaction = mFragmentManager.beginTransaction();
                // replace removes whatever fragment the container holds, and no back-stack entry
                // is added, so the back key does not return to the previous fragment.
                fragmentTransaction.replace(R.id.signActivity_fragments, mFragmentSignIn);
                fragmentTransaction.commit();
                break;
            case FRGMENT_ACTION_TO_SIGN_UP:
                // Sign-up reached through this code is always marked as coming from sign-in.
                boolean isFromSignIn = true;
                if(null == mFragmentSignUp) {
                    mFragmentSignUp = new SignUpFragment();
                }
                mFragmentSignUp.setFromSignIn(isFromSignIn);
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.signActivity_fragments, mFragmentSignUp);
                fragmentTransaction.commit();
                break;
            case FRGMENT_ACTION_TO_RESET_PASSWORD:
                if(null == mFragmentForgetPwd) {
                    mFragmentForgetPwd = new ForgetPwdFragment();
                }
                fragmentTransaction = mFragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.signActivity_fragments, mFragmentForgetPwd);
                fragmentTransaction.commit();
                break;
            case FRGMENT_ACTION_ON_TOKEN_GOT:
                // 绑定推送的别名
                registerJPUSH("u" + ClientApplication.getInstance().getUserInfo().getUserId());
                // The alias registered above is u plus the user id, e.g. id 42 gives u42. In
                // MODE_NORMAL the target activity is named by the targetActivityName extra and
                // receives targetActivityData as its extras.
                if(mode == MODE_NORMAL) {
                    Bundle bundle = getIntent().getBundleExtra("targetActivityData");
                    String activityName = getIntent().getStringExtra("targetActivityName");
                    try {
                        Intent intent = new Intent();
                        int newTask = getIntent().getIntExtra("newTask", 0);
                        // newTask equal to 1 adds FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is always
                        // added, so an existing instance of the target in the task is brought
                        // forward and the activities above it are cleared.
                        if(1 == newTask) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(SignActivity.this, Class.forName(activityName));
                        if(null != bundle) {
                            intent.putExtras(bundle);
                        }
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(mode == MODE_LOGIN_RESULT) {
                    // The caller gets RESULT_OK with no data.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if(mode == MODE_OTHER_ACTIVITY_RESULT) {
                    Bundle bundle = getIntent().getBundleExtra("targetActivityData");
                    String activityName = getIntent().getStringExtra("targetActivityName");
                    try {
                        Intent intent = new Intent();
                        intent.setClass(SignActivity.this, Class.forName(activityName));
                        if(null != bundle) {
                            intent.putExtras(bundle);
                        }
                        // Stays until the target answers; onActivityResult hands its result back.
                        startActivityForResult(intent, getIntent().getIntExtra("requestCode", 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reached in every mode, including after finish has been called above.
                startService(new Intent(this, BaseInfoService.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the target's result code and data through unchanged as this activity's own
        // result, whatever the request code.
        setResult(resultCode, data);
        finish();
    }

    /**
     * 向推送服务注册别名
     */
    private void registerJPUSH(String alias) {
        // The callback only logs the response code and alias; a failed binding does not undo
        // sign-in.
        JPushInterface.setAlias(SignActivity.this, alias,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        Log.i(TAG, responseCode + ":" + alias + ":");
                    }
                });
    }
}
