/*
 * Binds a bank card to the user's account in three stages. On opening, the server's authorization
 * state is copied into the application-wide user record, and a blocking dialog appears if ZmAuth
 * is None or Fail. Tapping the bank-name field posts the card number to look up the bank's name,
 * code and a sign string. The submit button passes that sign string to MobileSecurePayer, whose
 * result arrives on mHandler, and a success code there triggers doSubmit, which saves the card and
 * finishes with RESULT_OK. The m-fields filled by the lookup are what doSubmit sends. MyTextWatch
 * clears the bank name whenever the number, name or ID field changes, so a fresh lookup is needed
 * before submitting.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.auth.ZhiMaAuthActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;
import com.galmetra.qmsd.function.utils.BaseHelper;
import com.galmetra.qmsd.function.utils.MobileSecurePayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

public class AddBankCardActivity3 extends BaseActivity implements View.OnClickListener {

    /**
     * Result codes compared against the ret_code field parsed in mHandler; RET_CODE_SUCCESS leads
     * to doSubmit, and RET_CODE_PROCESS is further checked against the result_pay field.
     */
    public static final String RET_CODE_SUCCESS = "0000";
    public static final String RESULT_PAY_SUCCESS = "SUCCESS";

    public static final String RET_CODE_PROCESS = "2008";
    public static final String RESULT_PAY_PROCESSING = "PROCESSING";
    public static final String RESULT_PAY_FAILURE = "FAILURE";

    /**
     * Request code used when launching ZhiMaAuthActivity; onActivityResult does not check it and
     * re-queries the auth state for any returning result.
     */
    private static final int REQEST_CODE_ZM = 33;
    /**
     * Message what handed to MobileSecurePayer together with mHandler; handleMessage only acts on
     * messages carrying this value.
     */
    private static final int WHAT_LIANLIAN_PAY_RESULT = 23;

    private AppCompatEditText mETNumber;
    private AppCompatEditText mETBankName;
    private AppCompatEditText mEtUserName;
    private AppCompatEditText mEtSfz;

    private AppCompatButton mBtnSubmit;

    /**
     * Filled only by a successful getCardInfo response and sent by doSubmit; MyTextWatch resets
     * mBankCode and mBankName to empty strings on any edit of the watched fields.
     */
    private String mBankCode;
    private String mBankName;
    /**
     * Sign string from the lookup response, passed to payRepaySign; doCardAuth refuses to proceed
     * while it is null or empty. Edits do not reset it, but they clear the bank-name field, which
     * doCardAuth also requires.
     */
    private String mCardAuthInfo;
    /**
     * Card number, holder name and ID captured at lookup time rather than read from the fields at
     * submit; of these three, doSubmit sends only mCardNo.
     */
    private String mCardNo;
    private String mUserName;
    private String mSfzNo;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_add_bank_card3);
    }

    @Override
    protected void initUI() {

        uiHandler.setupCommonToolbarWithHomeIcon(R.id.addBankCardActivity3_toolBar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mETNumber = findViewById(R.id.addBankCardActivity3_et_number);
        mETBankName = findViewById(R.id.addBankCardActivity3_et_bankName);
        // The bank-name field works as a button: tapping it triggers the card lookup in onClick.
        mETBankName.setOnClickListener(this);
        mEtUserName = findViewById(R.id.addBankCardActivity3_et_userName);
        mEtSfz = findViewById(R.id.addBankCardActivity3_et_sfz);
        mBtnSubmit = findViewById(R.id.addBankCardActivity3_btn_submit);
        mBtnSubmit.setOnClickListener(this);
        findViewById(R.id.addBankCardActivity3_tv_supportBank).setOnClickListener(this);

        // One watcher is shared by the number, name and ID fields but is not attached to the
        // bank-name field, so getCardInfo's setText on that field does not trigger the reset the
        // watcher performs.
        MyTextWatch myTextWatch = new MyTextWatch();
        mEtUserName.addTextChangedListener(myTextWatch);
        mEtSfz.addTextChangedListener(myTextWatch);
        mETNumber.addTextChangedListener(myTextWatch);

    }

    @Override
    protected void initData() {
        // The auth state is fetched first; if the required authorization is missing, a dialog
        // blocks the screen.
        updateAuthInfo();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addBankCardActivity3_tv_supportBank:
                ActivitySwitcher.startActivity(this, SupportBankListActivity.class, null, false);
                break;
            // A number is accepted for lookup only if it has at least 16 characters. For example,
            // 15 digits shows the toast and sends nothing, while 16 or more calls getCardInfo with
            // the current name and ID text.
            case R.id.addBankCardActivity3_et_bankName: {
                String cardNo = mETNumber.getText().toString();
                String userName = mEtUserName.getText().toString();
                String sfzNo = mEtSfz.getText().toString();
                if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 16) {
                    getCardInfo(userName, sfzNo, cardNo);
                } else uiHandler.showToast("请输入正确的银行卡号");
            }
            break;
            case R.id.addBankCardActivity3_btn_submit:
                doCardAuth();
                break;
            default:
                break;
        }
    }


    /**
     * Only the card number is posted. userName and sfz are held by the callback and stored
     * together with cardNumber once the response parses, so the m-fields describe the same lookup.
     */
    private void getCardInfo(String userName, String sfz, String cardNumber) {
        final Map<String, String> map = new HashMap<>();
        map.put("card_no", cardNumber);

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_LIANLIAN_SIGN,
                parameter, new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在加载...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();

                        try {
                            // Expects a bank_info object with bank_name and bank_code, plus a
                            // top-level sign_info. Fields are assigned in order, so if a later key
                            // is missing the JSONException leaves earlier assignments in place.
                            // For example, a missing sign_info still shows the bank name but keeps
                            // the previous mCardAuthInfo.
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject cardInfo = jsonObject.getJSONObject("bank_info");
                            mBankName = cardInfo.getString("bank_name");
                            mBankCode = cardInfo.getString("bank_code");
                            mUserName = userName;
                            mSfzNo = sfz;
                            mCardNo = cardNumber;
                            mETBankName.setText(mBankName);

                            mCardAuthInfo = jsonObject.getString("sign_info");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, true, false);
                        // Clearing the bank-name field keeps doCardAuth from proceeding after a
                        // failed lookup.
                        mETBankName.setText("");
                    }
                });
    }

    /**
     * Checks run in order and stop at the first failure: a card number of at least 16 characters,
     * a non-empty bank-name field, then a non-empty sign string. Passing all three hands the sign
     * string to MobileSecurePayer, which is given mHandler and WHAT_LIANLIAN_PAY_RESULT to report
     * back.
     */
    private void doCardAuth() {
        if (TextUtils.isEmpty(mETNumber.getText().toString()) || mETNumber.getText().toString().length() < 16) {
            uiHandler.showToast("请输入正确的银行卡号");
            return;
        } else if (TextUtils.isEmpty(mETBankName.getText().toString())) {
            uiHandler.showToast("请输入所属银行");
            return;
        } else if (TextUtils.isEmpty(mCardAuthInfo)) {
            uiHandler.showToast("银行卡信息有误");
            return;
        }
        MobileSecurePayer msp = new MobileSecurePayer();
        msp.payRepaySign(mCardAuthInfo, mHandler, WHAT_LIANLIAN_PAY_RESULT, this, false);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so doSubmit and the toasts run there. msg.obj is treated as a JSON string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_LIANLIAN_PAY_RESULT: {
                    String strRet = (String) msg.obj;
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    String retCode = objContent.optString("ret_code");
                    String retMsg = objContent.optString("ret_msg");

                    Log.d(TAG, "===\n" + retMsg);

                    // Outcome by ret_code: RET_CODE_SUCCESS submits the card. RET_CODE_PROCESS
                    // shows ret_msg only when result_pay equals PROCESSING ignoring case; any
                    // other result_pay under that code shows nothing. Every other code shows
                    // ret_msg.
                    if (RET_CODE_SUCCESS.equals(retCode)) {
                        doSubmit();
                    } else {
                        if (RET_CODE_PROCESS.equals(retCode)) {
                            String resulPay = objContent.optString("result_pay");
                            if (RESULT_PAY_PROCESSING.equalsIgnoreCase(resulPay)) {
                                uiHandler.showToast(objContent.optString("ret_msg"));
                            }
                        } else uiHandler.showToast(retMsg);
                    }
                }
                break;
            }
        }
    };

    /**
     * Posts an empty data map and merges the returned UserInfo into the application-wide instance
     * field by field instead of replacing it, so other screens holding that instance see the new
     * values.
     */
    private void updateAuthInfo() {
        final Map<String, String> map = new HashMap<>();

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE,
                parameter, new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在加载...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();

                        Gson gson = new GsonBuilder().create();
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

                        // The check reads the just-updated global ZmAuth. For None or Fail, the
                        // dialog offers to open ZhiMaAuthActivity; cancelling or pressing back
                        // finishes this screen, so no card can be added from here without that
                        // state changing.
                        if (ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.None.intValue
                                || ClientApplication.getInstance().getUserInfo().getZmAuth() == AppConstants.AuthStatus.Fail.intValue) {

                            AlertDialog alertDialog = new AlertDialog.Builder(AddBankCardActivity3.this).setTitle("提示")
                                    .setMessage("您尚未完成芝麻认证，请到认证界面完成芝麻认证")
                                    .setPositiveButton("去认证", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivitySwitcher.startActivityForResult(AddBankCardActivity3.this, ZhiMaAuthActivity.class, REQEST_CODE_ZM, null, true);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int
                                                keyCode, KeyEvent event) {

                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                finish();
                                                return true;
                                            }

                                            return false;
                                        }
                                    }).create();
                            alertDialog.show();
                        }


                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, false, false);
                    }
                });
    }


    /**
     * Sends the bank code, bank name and card number captured by the last successful lookup, not
     * the current field text. On success the shared user record is marked as having a card and
     * RESULT_OK is returned; BankCardListActivity reloads its list on that result when it launched
     * this screen.
     */
    private void doSubmit() {
        Map<String, String> map = new HashMap<>();
        map.put("bank_code", mBankCode);
        map.put("bank_name", mBankName);
        map.put("bank_card_no", mCardNo);

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_ADD_BANK_CARD3, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在绑定...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                ClientApplication.getInstance().getUserInfo().setIsBankCardAdded(1);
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

    /**
     * Any returning activity, whatever its request or result code, triggers a fresh auth query, so
     * the dialog reappears if ZmAuth is still None or Fail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateAuthInfo();
    }

    class MyTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Any edit to the card number, name or ID invalidates the looked-up bank. The field and
         * mBankName/mBankCode are cleared, so doCardAuth stops at the bank-name check until the
         * field is tapped again.
         */
        @Override
        public void afterTextChanged(Editable s) {
            mETBankName.setText("");
            mBankName = "";
            mBankCode = "";
        }
    }

}
