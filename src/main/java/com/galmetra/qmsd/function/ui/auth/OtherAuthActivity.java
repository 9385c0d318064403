package com.galmetra.qmsd.function.ui.auth;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.GetPicsActivity;
import com.galmetra.qmsd.common.widget.GetPicturesView;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;

import top.talnerio.wallet.R;

/**
 * 其他认证
 */
public class OtherAuthActivity extends GetPicsActivity implements View.OnClickListener {

    // ################################ static fields start
    private static final int REQ_CODE_CAMERA1 = 0x00000021;
    private static final int REQ_CODE_CAMERA2 = 0x00000022;
    private static final int REQ_CODE_GALLERY1 = 0x00000031;
    private static final int REQ_CODE_GALLERY2 = 0x00000032;
    // ################################ static fields finish

    // ################################ fields start
    private AppCompatEditText mETMxdAccount;
    private AppCompatEditText mETMxdPsd;
    private AppCompatEditText mETFqlAccount;
    private AppCompatEditText mETFqlPsd;
    private AppCompatEditText mETQdAccount;
    private AppCompatEditText mETQdPsd;
    private AppCompatEditText mETAymAccount;
    private AppCompatEditText mETAymPsd;

    private AppCompatTextView mTVViewModel1;
    private GetPicturesView mGetPicturesView1;
    // ################################ fields finish

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_other_auth);
    }

    /**
     * Binds the fields and gives the picture view its camera and gallery request codes before
     * attaching it to the activity. The Aym fields are looked up here too.
     */
    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.otherAuthActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mETMxdAccount = findViewById(R.id.otherAuthActivity_et_mxdAccount);
        mETMxdPsd = findViewById(R.id.otherAuthActivity_et_mxdPassword);
        mETFqlAccount = findViewById(R.id.otherAuthActivity_et_fqlAccount);
        mETFqlPsd = findViewById(R.id.otherAuthActivity_et_fqlPassword);
        mETQdAccount = findViewById(R.id.otherAuthActivity_et_qdAccount);
        mETQdPsd = findViewById(R.id.otherAuthActivity_et_qdPassword);
        mETAymAccount = findViewById(R.id.otherAuthActivity_et_aymAccount);
        mETAymPsd = findViewById(R.id.otherAuthActivity_et_aymPassword);

        mTVViewModel1= findViewById(R.id.otherAuthActivity_tv_viewModel1);
        mTVViewModel1.setOnClickListener(this);

        // The camera and gallery request codes differ from each other, so results from the two
        // sources can be told apart.
        mGetPicturesView1 = findViewById(R.id.otherAuthActivity_getPicturesView1);
        mGetPicturesView1.setRequestCodeFromCamera(REQ_CODE_CAMERA1);
        mGetPicturesView1.setRequestCodeFromGallery(REQ_CODE_GALLERY1);
        attachGetPicturesView(mGetPicturesView1);

        findViewById(R.id.otherAuthActivity_btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.otherAuthActivity_tv_viewModel1:
                // 点击查看填写说明，则打开 ModelPicPreviewActivity 进行一些必要的查看
                ActivitySwitcher.startActivity(this, ModelPicPreviewActivity.class, null, false);
                break;
            case R.id.otherAuthActivity_btn_submit:
                doSubmit();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the Mxd, Fql and Qd account and password fields and posts them together with the
     * pictures. The activity closes only when the request succeeds.
     */
    private void doSubmit() {
        String mxdAccount = mETMxdAccount.getText().toString();
        String mxdPwd = mETMxdPsd.getText().toString();
        String fqlAccount = mETFqlAccount.getText().toString();
        String fqlPwd = mETFqlPsd.getText().toString();
        String qdAccount = mETQdAccount.getText().toString();
        String qdPwd = mETQdPsd.getText().toString();

        // Submission needs at least one complete account and password pair or at least one
        // picture. An account with an empty password does not count. When the check fails, the
        // method returns with no message.
        if (!((!TextUtils.isEmpty(mxdAccount) && !TextUtils.isEmpty(mxdPwd))
                || (!TextUtils.isEmpty(fqlAccount) && !TextUtils.isEmpty(fqlPwd))
                || (!TextUtils.isEmpty(qdAccount) && !TextUtils.isEmpty(qdPwd))
                || mGetPicturesView1.getPicList().size() > 0)) {
            return;
        }

        // Stops here unless every picture reports as compressed. Base64 data is read only after
        // this check.
        if (!mGetPicturesView1.isAllCompressed(true)) return;

        // All six values are sent even when empty, so a pair the user left blank arrives as two
        // empty strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mxd_account", mxdAccount);
        map.put("mxd_password", mxdPwd);
        map.put("fql_account", fqlAccount);
        map.put("fql_password", fqlPwd);
        map.put("qd_account", qdAccount);
        map.put("qd_password", qdPwd);
        map.put("xybg", mGetPicturesView1.getImageBase64List());

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_AUTH_OTHER, parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        // Each callback below dismisses this dialog, so it never outlives the
                        // request.
                        uiHandler.showProgressDialog("正在提交...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();
                        // The activity closes only on success. On failure it stays open with its
                        // input intact, and the status goes to processNetWorkFailed.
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
