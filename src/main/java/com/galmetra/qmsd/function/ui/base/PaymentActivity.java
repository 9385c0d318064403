/*
 * Lets the user pick how to pay an order and then runs the chosen payment channel.
 * initGlobalAttributes reads the order type, order number, preferred payment type and sign name
 * from the launching intent or from saved state. initData preselects the matching radio button,
 * and each radio change rewrites paymentType. The submit button posts these values to the
 * payment-info endpoint, and the response is routed by paymentType to withholding, the quick-pay
 * plugin, Alipay, WeChat or Lianlian. Each channel reports back by its own route (activity result,
 * background thread, broadcast receiver or Handler), and most outcomes end in
 * processPaymentSuccess, which returns RESULT_OK and closes, or processPaymentFail, which only
 * shows a toast.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PayResult;
import com.galmetra.qmsd.function.utils.BaseHelper;
import com.galmetra.qmsd.function.utils.MobileSecurePayer;
import com.yiji.superpayment.SuperPaymentPlugin;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

/**
 * 支付选择活动
 */
public class PaymentActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /** 连连支付 */
    public static final String PAYMENT_TYPE_LIANLIAN = "lianlian";
    /** 支付宝支付 */
    public static final String PAYMENT_TYPE_ALIPAY = "alipay";
    /** 微信支付 */
    public static final String PAYMENT_TYPE_WECHAT = "wechat";
    /** 快捷支付 */
    public static final String PAYMENT_TYPE_BANK = "yxt";

    /** 代扣支付 */
    public static final String PAYMENT_TYPE_WITH_HOLDING = "yxt_deduct";

    /**
     * Order types. The chosen value is sent to the server as the "code" parameter, so
     * ORDER_PAYBACK is sent as "11". It also decides which extra fields are sent, which payment
     * type is the default and which options are shown.
     */
    public static final int ORDER_BANK_CARD = 10;
    public static final int ORDER_PAYBACK = 11;
    public static final int ORDER_RENEW = 12;



    /**
     * The what value of the Message that MobileSecurePayer posts to mHandler with the Lianlian
     * result. It shares the number 18 with REQUEST_CODE_PAY_BY_BANK without conflict, because one
     * is matched in a Handler and the other in onActivityResult.
     */
    private static final int WHAT_LIANLIAN_PAY_RESULT = 18;
    /**
     * Equals the literal 18 passed as the last argument of SuperPaymentPlugin.startPayment in
     * doPaymentByBank, and onActivityResult checks for it.
     */
    private static final int REQUEST_CODE_PAY_BY_BANK = 18;
    /** 处理中 */
    public static final String RET_CODE_PROCESS = "2008";
    /** 成功 */
    public static final String RET_CODE_SUCCESS = "0000";
    /** 支付结果：处理中 */
    public static final String RESULT_PAY_PROCESSING = "PROCESSING";
    /** 支付结果：成功 */
    public static final String RESULT_PAY_SUCCESS = "SUCCESS";
    /** 支付结果：失败 */
    public static final String RESULT_PAY_FAILURE = "FAILURE";

    /** 微信支付结果广播 */
    private static final String ACTION_WECHAT_PAY_RESULT = "com.qmsd.ction.weChatPay.result";

    /**
     * Read from the intent or saved state only for ORDER_RENEW, and sent as "sign_name" only for
     * that order type.
     */
    private String signName;
    private LinearLayout mLLPromptBankCardPay;
    private RadioGroup mRadioGroup;
    /**
     * Becomes -1 when the "orderType" extra or saved value is absent, which makes initData show an
     * error toast and close the screen.
     */
    private int orderType;
    private String orderNo;

    RadioButton rbBank;
    RadioButton rbLianlian;
    RadioButton rbAliPay;
    RadioButton rbWithHolding;
    /**
     * The current channel key, one of the PAYMENT_TYPE_* values. It stays null for an order type
     * outside the three ORDER_* values until the user picks a radio button.
     */
    private String paymentType;


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payment);
    }

    @Override
    protected void initUI() {
        //设置toolbar
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.paymentActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentActivity.this.finish();
            }
        });

        //confirm按钮
        findViewById(R.id.paymentActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStandardOrderInfo();
            }
        });

        mLLPromptBankCardPay = findViewById(R.id.paymentActivity_ll_bankCardPayPrompt);
        mRadioGroup = findViewById(R.id.paymentActivity_rg_paymentType);
        mRadioGroup.setOnCheckedChangeListener(this);

        //根据用户真实情况更改代扣支付文字说明
        rbWithHolding = findViewById(R.id.paymentActivity_rb_paymentTypeWithholding);
        // The span starts at index 6, the opening parenthesis, and runs to the end. For a fee of 2
        // the text is "银行卡支付 (手续费2元，限原收款账户)" and only the part from "(" on is red.
        SpannableString withHoldingText = new SpannableString("银行卡支付 (手续费"+ ClientApplication.getInstance().getUserInfo().getFeeOfPay().getYxt_deduct()+"元，限原收款账户)");
        withHoldingText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.red)), 6, withHoldingText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rbWithHolding.setText(withHoldingText);

        // 根据用户真实情况更改快捷支付文字说明
        rbBank = findViewById(R.id.paymentActivity_rb_paymentTypeBank);
        // Here the opening parenthesis sits at index 5, because "快捷支付" is one character shorter
        // than "银行卡支付". Lianlian below uses the same offset, while Alipay uses 6.
        SpannableString bankText = new SpannableString("快捷支付 (手续费" + ClientApplication.getInstance().getUserInfo().getFeeOfPay().getYjf() + "元)");
        bankText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 5, bankText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rbBank.setText(bankText);

        // 根据用户真实情况更改连连支付文字说明
        rbLianlian = findViewById(R.id.paymentActivity_rb_paymentTypeLianLianPay);
        SpannableString lianlianText = new SpannableString("连连支付 (手续费" + ClientApplication.getInstance().getUserInfo().getFeeOfPay().getLianlian() + "元)");
        lianlianText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 5, lianlianText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rbLianlian.setText(lianlianText);

        // 根据用户真实情况更改支付宝支付文字说明
        rbAliPay = findViewById(R.id.paymentActivity_rb_paymentTypeAliPay);
        SpannableString aliPayText = new SpannableString("支付宝支付 (手续费" + ClientApplication.getInstance().getUserInfo().getFeeOfPay().getAlipay() + "元)");
        aliPayText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)), 6, aliPayText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rbAliPay.setText(aliPayText);

    }

    @Override
    protected void initData() {

        // orderType is -1 when no order type was provided, and finish() then ends the screen
        // before any radio button is preselected.
        if (orderType < 0) {
            uiHandler.showToast("数据异常");
            finish();
        } else {
            // A null or unrecognised paymentType matches none of these branches and leaves no
            // button checked.
            if (PAYMENT_TYPE_BANK.equals(paymentType)) {
                mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeBank);
            } else if (PAYMENT_TYPE_ALIPAY.equals(paymentType)) {
                mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeAliPay);
            } else if (PAYMENT_TYPE_WECHAT.equals(paymentType)) {
                mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeWechatPay);
            } else if (PAYMENT_TYPE_LIANLIAN.equals(paymentType)) {
                mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeLianLianPay);
            } else if (PAYMENT_TYPE_WITH_HOLDING.equals(paymentType)) {
                mRadioGroup.check(R.id.paymentActivity_rb_paymentTypeWithholding);
            }
            // For bank-card orders the first child of the radio group is removed after the
            // preselection above, and the bank-card prompt is shown in its place.
            if (orderType == ORDER_BANK_CARD) {//显示银行卡支付提示，并移除第一个支付选项
                mLLPromptBankCardPay.setVisibility(View.VISIBLE);
                mRadioGroup.removeViewAt(0);
            } else {
                mLLPromptBankCardPay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // initGlobalAttributes reads these four keys back when the activity is recreated. signName
        // is stored every time but restored only for ORDER_RENEW.
        outState.putInt("orderType", orderType);
        outState.putString("paymentType", paymentType);
        outState.putString("orderNo", orderNo);
        outState.putString("signName", signName);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy. The receiver turns WeChat payment results
        // broadcast under this action into success or failure.
        IntentFilter intentFilter = new IntentFilter(ACTION_WECHAT_PAY_RESULT);
        registerReceiver(receiver, intentFilter);
        //读取参数
        if (savedInstanceState == null) {
            // getExtras() is used directly, so the launching intent must carry extras. A missing
            // "orderType" yields -1.
            orderType = getIntent().getExtras().getInt("orderType", -1);

            //判断是否是还款类型的订单,只有还款时候才能显示代扣，其他情况均隐藏掉
            if (orderType == ORDER_PAYBACK)
                rbWithHolding.setVisibility(View.VISIBLE);
            else rbWithHolding.setVisibility(View.GONE);

            orderNo = getIntent().getExtras().getString("orderNo");
            // The default payment type depends on the order type: Alipay for bank-card orders,
            // withholding for paybacks and quick pay for renewals. A "paymentType" extra overrides
            // it, and any other order type leaves paymentType unset.
            if (orderType == ORDER_BANK_CARD)
                paymentType = getIntent().getExtras().getString("paymentType", PAYMENT_TYPE_ALIPAY);//设置默认值为支付宝支付
            else if (orderType == ORDER_PAYBACK)
                paymentType = getIntent().getExtras().getString("paymentType", PAYMENT_TYPE_WITH_HOLDING);//设置默认值为代扣支付
            else if (orderType == ORDER_RENEW) {
                paymentType = getIntent().getExtras().getString("paymentType", PAYMENT_TYPE_BANK);//设置默认值为快捷支付
                signName = getIntent().getExtras().getString("signName");

            }
        } else {
            // Restoring mirrors the intent branch above with the same keys and defaults, so a
            // recreated screen keeps its order and its selected channel.
            orderType = savedInstanceState.getInt("orderType", -1);

            if (orderType == ORDER_PAYBACK)
                rbWithHolding.setVisibility(View.VISIBLE);
            else rbWithHolding.setVisibility(View.GONE);

            orderNo = savedInstanceState.getString("orderNo");
            if (orderType == ORDER_BANK_CARD)
                paymentType = savedInstanceState.getString("paymentType", PAYMENT_TYPE_ALIPAY);//设置默认值为支付宝支付
            else if (orderType == ORDER_PAYBACK)
                paymentType = savedInstanceState.getString("paymentType", PAYMENT_TYPE_WITH_HOLDING);//设置默认值为代扣支付
            else if (orderType == ORDER_RENEW) {
                paymentType = savedInstanceState.getString("paymentType", PAYMENT_TYPE_BANK);//设置默认值为快捷支付
                signName = savedInstanceState.getString("signName");
            }
        }
    }

    /**
     * Receives the Lianlian outcome, which MobileSecurePayer posts with what
     * WHAT_LIANLIAN_PAY_RESULT and a string obj. Messages with other what values are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case WHAT_LIANLIAN_PAY_RESULT: {// 连连返回结果
                    String strRet = (String) msg.obj;
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    // optString returns an empty string when ret_code is missing, and that case
                    // falls through to the failure branch.
                    String retCode = objContent.optString("ret_code");

                    if (RET_CODE_SUCCESS.equals(retCode)) {// 成功
                        processPaymentSuccess();
                    } else if (RET_CODE_PROCESS.equals(retCode)) {// 处理中
                        String resulPay = objContent.optString("result_pay");
                        if (RESULT_PAY_PROCESSING.equalsIgnoreCase(resulPay)) {
                            uiHandler.showToast(objContent.optString("ret_msg") + "交易状态码：" + retCode + " 返回报文:" + strRet);
                        }
                    } else {// 失败
                        processPaymentFail();
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked radio id to its PAYMENT_TYPE_* key. The value is read when the submit
        // request is built and again when its response arrives.
        switch (checkedId) {
            case R.id.paymentActivity_rb_paymentTypeLianLianPay:
                paymentType = PAYMENT_TYPE_LIANLIAN;
                Log.i(TAG, "payment type is lianlian");
                break;
            case R.id.paymentActivity_rb_paymentTypeWithholding:
                paymentType = PAYMENT_TYPE_WITH_HOLDING;
                Log.i(TAG, "payment type is withholding");
                break;
            case R.id.paymentActivity_rb_paymentTypeBank:
                paymentType = PAYMENT_TYPE_BANK;
                Log.i(TAG, "payment type is bank");
                break;
            case R.id.paymentActivity_rb_paymentTypeAliPay:
                paymentType = PAYMENT_TYPE_ALIPAY;
                Log.i(TAG, "payment type is alipay");
                break;
            case R.id.paymentActivity_rb_paymentTypeWechatPay:
                paymentType = PAYMENT_TYPE_WECHAT;
                Log.i(TAG, "payment type is wechat");
                break;
            default:
                break;
        }
    }

    private void getStandardOrderInfo() {

        // A renewal whose paymentType is withholding, for example from the "paymentType" extra, is
        // refused before any request is sent.
        if (orderType == PaymentActivity.ORDER_RENEW && PaymentActivity.PAYMENT_TYPE_WITH_HOLDING.equals(paymentType)) {
            uiHandler.showToast("该支付方式仅限还款使用，续期请选择其他支付方式");
        } else {

            Parameter parameter = new Parameter();
            Map<String, String> map = new HashMap<>();
            map.put("type", paymentType);
            // The order type travels as its number in text, so ORDER_RENEW becomes "12".
            // "trade_type" is always "APP".
            map.put("code", String.valueOf(orderType));
            map.put("trade_type", "APP");
            // Payback and renewal requests also carry the order number as "schedule_order_no", and
            // renewals add "sign_name". Bank-card orders send neither.
            if (orderType == ORDER_PAYBACK || orderType == ORDER_RENEW) {
                map.put("schedule_order_no", orderNo);
                if (orderType == ORDER_RENEW)
                    map.put("sign_name", signName);
            }

            parameter.setData(map);
            NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO, parameter, new NetworkCallBack() {
                @Override
                public void onStart() {
                    uiHandler.showProgressDialog("正在支付验证...", false);
                }

                @Override
                public void onSuccess(String result) {
                    // The response is routed by the value paymentType holds when it arrives. The
                    // branches below each read different fields from the same JSON body.
                    uiHandler.dismissProgressDialog();
                    // For withholding the successful response itself completes the payment, so no
                    // client-side SDK is started.
                    if (PAYMENT_TYPE_WITH_HOLDING.equals(paymentType)) {
                        //返回成功
                        processPaymentSuccess();
                    } else if (PAYMENT_TYPE_BANK.equals(paymentType)) {
                        //快捷支付
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            // getString throws JSONException when "orderStr" is missing. The catch
                            // below reports that as failure, the same as an empty value.
                            String tradeNo = object.getString("orderStr");
                            if (TextUtils.isEmpty(tradeNo)) {
                                processPaymentFail();
                            } else {
                                doPaymentByBank(tradeNo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            processPaymentFail();
                        }
                    } else if (PAYMENT_TYPE_ALIPAY.equals(paymentType)) {
                        //支付宝支付
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            String orderInfo = object.getString("orderStr");
                            if (TextUtils.isEmpty(orderInfo)) {
                                processPaymentFail();
                            } else {
                                doPaymentByAliPay(orderInfo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            processPaymentFail();
                        }
                    } else if (PAYMENT_TYPE_WECHAT.equals(paymentType)) {
                        //微信支付
                        JSONObject object;
                        try {
                            object = new JSONObject(result);
                            // All six fields must be present, or the JSONException branch shows
                            // "发起支付失败". An empty prepayid also stops before WeChat is launched.
                            String prepayId = object.getString("prepayid");
                            String appId = object.getString("appid");
                            String partnerId = object.getString("partnerid");
                            String nonceStr = object.getString("noncestr");
                            String timeStamp = object.getString("timestamp");
                            String sign = object.getString("sign");

                            if (TextUtils.isEmpty(prepayId)) {
                                uiHandler.showToast("发起支付失败");
                            } else {
                                try {
                                    // Only the launch happens here. The outcome comes back later
                                    // through the broadcast receiver.
                                    doPaymentByWeChat(appId, nonceStr, prepayId, partnerId, timeStamp, sign);
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            uiHandler.showToast("发起支付失败");
                        }
                    } else if (PAYMENT_TYPE_LIANLIAN.equals(paymentType)) {
                        //连连支付
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            String payOrderInfo = jsonObject.getString("orderStr");

                            MobileSecurePayer msp = new MobileSecurePayer();

                            // The result comes back asynchronously as a message to mHandler with
                            // what WHAT_LIANLIAN_PAY_RESULT. A missing "orderStr" is reported as
                            // failure instead.
                            msp.payRepayment(payOrderInfo, mHandler, WHAT_LIANLIAN_PAY_RESULT, PaymentActivity.this, false);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            processPaymentFail();
                        }
                    }

                }

                @Override
                public void onFail(NetworkStatus status) {
                    uiHandler.dismissProgressDialog();
                    // Network failures go to the base-class handler rather than to
                    // processPaymentFail, so the "支付失败" toast is not shown for them.
                    processNetWorkFailed(status, true, false);
                }
            });
        }
    }

    /**
     * Handles the WeChat result broadcast. resultCode 0 means success, and -1 or a missing extra
     * means failure. Any other code, such as -2, is ignored and leaves the screen open.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ACTION_WECHAT_PAY_RESULT.equals(action)) {
                int errorCode = intent.getIntExtra("resultCode", -1);
                switch (errorCode) {
                    case -1:// 失败
                        processPaymentFail();
                        break;
                    case 0: {// 成功
                        processPaymentSuccess();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Builds a JSON string from a fixed category, the current user's id and phone from
     * ClientApplication, and fixed identity fields. A JSONException is only printed, and the
     * fields put so far are returned.
     */
    private String constructRiskItem() {
        JSONObject mRiskItem = new JSONObject();
        try {

            mRiskItem.put("frms_ware_category", "2010");

            mRiskItem.put("user_info_mercht_userno", ClientApplication.getInstance().getUserInfo().getUserId());
            mRiskItem.put("user_info_dt_register", "填写真实信息");
            mRiskItem.put("user_info_bind_phone", ClientApplication.getInstance().getUserInfo().getPhone());

            // 用户实名信息
            mRiskItem.put("user_info_identify_state", "1");
            mRiskItem.put("user_info_identify_type", "4");
            mRiskItem.put("user_info_full_name", "填写真实信息");
            mRiskItem.put("user_info_id_no", "填写真实信息");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mRiskItem.toString();
    }

    /**
     * payV2 runs on a separate thread. Its result map is handed back with runOnUiThread, so
     * finish() and the toasts run on the main thread.
     */
    private void doPaymentByAliPay(final String orderStanderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {

                PayTask alipay = new PayTask(PaymentActivity.this);
                Map<String, String> result = alipay.payV2(orderStanderInfo, true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // PayResult wraps the map returned by payV2, and only resultStatus decides
                        // the outcome.
                        PayResult payResult = new PayResult(result);
                        String resultInfo = payResult.getResultInfo();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            processPaymentSuccess();
                        } else {
                            // 其他值就可以判断为支付失败
                            processPaymentFail();
                        }
                    }
                });
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Fills a WeChat PayReq from the server fields, with packageValue fixed to "Sign=WXPay", and
     * sends it through an IWXAPI created for the returned appId. sendReq's boolean only says
     * whether the request was handed over, and it is only logged.
     */
    private void doPaymentByWeChat(String appId, String nonceStr, String prepayId, String partnerId, String timeStamp, String sign) throws NoSuchAlgorithmException {

        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.nonceStr = nonceStr;
        req.prepayId = prepayId;
        req.partnerId = partnerId;
        req.timeStamp = timeStamp;
        req.packageValue = "Sign=WXPay";
        req.sign = sign;
        req.extData = "app data"; // optional

        boolean isSuccess = api.sendReq(req);

        Log.i(TAG, "微信支付调起结果:" + isSuccess);
    }

    /**
     * Reports RESULT_OK to the caller and closes the screen. Withholding, Alipay, WeChat, Lianlian
     * and the bank plugin all end here on success.
     */
    private void processPaymentSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    private void doPaymentByBank(String tradeNo) {
        // The last argument, 18, equals REQUEST_CODE_PAY_BY_BANK, the code onActivityResult checks
        // for the plugin result.
        SuperPaymentPlugin.startPayment(this, 0, tradeNo, 2, null, null, null, 18);
    }

    /**
     * Only shows a toast. The screen stays open, so the user can choose a channel and submit
     * again.
     */
    private void processPaymentFail() {
        uiHandler.showToast("支付失败");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Pairs with registerReceiver in initGlobalAttributes.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results that carry RESULT_OK and the bank request code are handled. Within them,
        // any resultCode other than 10 or 11 shows the plugin's resultMessage as a toast, and a
        // missing resultCode (-1) lands there too.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_PAY_BY_BANK == requestCode) {
                int code = data.getIntExtra("resultCode", -1);
                String message = data.getStringExtra("resultMessage");
                if (code == 10) {//10是成功
                    processPaymentSuccess();
                } else if (code == 11) {//11是失败,不提示
                } else {
                    uiHandler.showToast(message);
                }
            }
        }
    }
}
