/*
 * Lets a user renew a loan repayment item by showing the overdue fee, the interest from two rates,
 * the account balance used as a deduction and the remaining amount, then submitting the renewal.
 * initGlobalAttributes supplies the item, the rates and the product id from the launching intent
 * or from saved state. initUI binds the views and click handlers, and initData computes and
 * displays the sums from those inputs. Submitting needs the protocol box ticked and a signature
 * returned by SignNameActivity. A positive amount goes to PaymentActivity, otherwise the balance
 * alone pays through a direct request.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.BitmapUtil;
import com.galmetra.qmsd.common.utils.NumberUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.galmetra.qmsd.function.ui.discovery.DiscoveryDetailActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

/**
 * 续借
 */
public class RenewActivity extends BaseActivity {

    /**
     * Request code for PaymentActivity; onActivityResult tells it apart from the signature request
     * only by value, so the two codes must stay different.
     */
    private final int REQUEST_CODE_PAY = 17;
    private static final int REQUEST_CODE_SIGN_NAME = 19;   // 签名

    private AppCompatTextView mTVPaySum;    // 支付金额
    private AppCompatTextView mTVServeSum;    // 利息
    private AppCompatTextView mTVOverdueSum;    // 逾期费用
    private AppCompatTextView mTVDeductSum; // 抵扣金额
    private AppCompatCheckBox mCBProtocol;  // 同意协议
    private AppCompatTextView mTVProtocol1; // 借款协议
    private AppCompatTextView mTVProtocol2; // 借款服务协议
    private AppCompatImageView mIVSignName; // 签名

    

    /**
     * Repayment item being renewed; its id is sent as the order number in every request and its
     * sums drive initData.
     */
    private PaybackItem mPaybackItem;

    /**
     * The four amounts are set only by initData, each rounded half-up to two decimals; paySum
     * decides the payment path on submit.
     */
    private double overdueSum;
    private double serveSum;
    private double deductSum;
    private double paySum;

    /**
     * Both rates are added together and applied to the item's base sum; they come from the intent
     * extras or from saved state.
     */
    private double serveRate;    // 服务费率
    private double interestRate; // 利息费率

    /**
     * Null until SignNameActivity returns a file path; submit refuses to proceed while it is null.
     */
    private Bitmap signBitmap; // 签名的图片
    private int productId;

    /**
     * Both URLs are filled together by a successful protocol request; while a URL is empty,
     * tapping its link triggers that request.
     */
    private String protocolUrlLoan;         // 借款协议网址
    private String protocolUrlLoanServer;   // 借款服务协议网址

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_renew);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.renewActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTVPaySum = findViewById(R.id.renewActivity_tv_paySum);
        mTVServeSum = findViewById(R.id.renewActivity_tv_serveSum);
        mTVOverdueSum = findViewById(R.id.renewActivity_tv_overdueSum);
        mTVDeductSum = findViewById(R.id.renewActivity_tv_deductSum);

        mCBProtocol = findViewById(R.id.renewActivity_checkBox_protocol);
        mTVProtocol1 = findViewById(R.id.renewActivity_tv_protocol1);
        mTVProtocol1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 借款协议
                if(!TextUtils.isEmpty(protocolUrlLoan)) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("title", "借款协议");
                    bundle1.putString("url", protocolUrlLoan);
                    ActivitySwitcher.startActivity(RenewActivity.this, DiscoveryDetailActivity.class, bundle1, false);
                }else {
                    // No cached URL yet: fetch both URLs and open this protocol once the response
                    // arrives.
                    getProtocolUrl("protocolUrlLoan", "借款协议");
                }
            }
        });
        mTVProtocol2 = findViewById(R.id.renewActivity_tv_protocol2);
        mTVProtocol2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 借款服务协议
                if(!TextUtils.isEmpty(protocolUrlLoanServer)) {
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("title", "借款服务协议");
                    bundle3.putString("url", protocolUrlLoanServer);
                    ActivitySwitcher.startActivity(RenewActivity.this, DiscoveryDetailActivity.class, bundle3, false);
                }else {
                    getProtocolUrl("protocolUrlLoanServer", "借款服务协议");
                }
            }
        });

        mIVSignName = findViewById(R.id.renewActivity_iv_sign);
        mIVSignName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back in onActivityResult as a file path, which is loaded into
                // signBitmap.
                ActivitySwitcher.startActivityForResult(RenewActivity.this, SignNameActivity.class, REQUEST_CODE_SIGN_NAME, null, false);
            }
        });

        findViewById(R.id.renewActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: agreement first, then signature, then the amount decides
                // between external payment and balance payment.
                if(!mCBProtocol.isChecked()) {
                    uiHandler.showToast("您必须同意借款服务协议");
                }else if(signBitmap == null) {
                    uiHandler.showToast("请点击白色区域进行签名");
                }else if(paySum > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderType", PaymentActivity.ORDER_RENEW);
                    bundle.putString("orderNo", mPaybackItem.getId());
                    // The signature travels as a Base64 string to PaymentActivity; when that
                    // screen returns RESULT_OK, this one closes too.
                    bundle.putString("signName", BitmapUtil.encodeBitmapToBase64Str(signBitmap));
                    ActivitySwitcher.startActivityForResult(RenewActivity.this, PaymentActivity.class, REQUEST_CODE_PAY, bundle, true);
                }else {
                    // paySum is zero here because initData clamps it, so the balance covers the
                    // whole fee.
                    payWithBalance();
                }
            }
        });
    }

    /**
     * Reads mPaybackItem and the text views, so it relies on initGlobalAttributes and initUI
     * having run first.
     */
    @Override
    protected void initData() {
        // 逾期费用
        overdueSum = NumberUtil.roundHalfUp(mPaybackItem.getNeedPayBackSum() - mPaybackItem.getBaseSum(), 2);
        // 利息
        serveSum = NumberUtil.roundHalfUp(mPaybackItem.getBaseSum() * (serveRate + interestRate), 2);
        // 抵扣金额
        deductSum = NumberUtil.roundHalfUp(ClientApplication.getInstance().getUserInfo().getBalance(), 2);
        // 计算金额
        paySum = NumberUtil.roundHalfUp(overdueSum + serveSum - deductSum, 2);
        // When the balance covers all fees, the amount is clamped to zero and the shown deduction
        // is cut to the fees, so it never exceeds what is owed. Example: base 1000, need 1030,
        // rates 0.02 and 0.01 give overdue 30 and interest 30; a balance of 100 gives paySum -40,
        // clamped to 0 with deduction 60. With a balance of 20, paySum is 40 and the deduction
        // stays 20.
        if(paySum <= 0) {
            paySum = 0;
            deductSum = NumberUtil.roundHalfUp(overdueSum + serveSum, 2);
        }

        mTVOverdueSum.setText(String.valueOf(overdueSum));
        // The deduction is shown with a leading minus because it is subtracted from the fees.
        mTVDeductSum.setText("-" + String.valueOf(deductSum));
        mTVServeSum.setText(String.valueOf(serveSum));
        mTVPaySum.setText(String.valueOf(paySum));
    }

    @Override
    protected void saveInstanceState(Bundle bundle) {
        // Only the inputs are saved and initData recomputes the sums; the signature and the cached
        // protocol URLs are not kept, so they start empty after recreation.
        bundle.putSerializable("paybackItem", mPaybackItem);
        bundle.putDouble("serveRate", serveRate);
        bundle.putDouble("interestRate", interestRate);
        bundle.putInt("productId", productId);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            // The intent extras must contain paybackItem; getDouble and getInt return 0 when a
            // rate or product key is missing.
            mPaybackItem = (PaybackItem) getIntent().getExtras().getSerializable("paybackItem");

            serveRate = getIntent().getExtras().getDouble("serveRate");
            interestRate = getIntent().getExtras().getDouble("interestRate");
            productId = getIntent().getExtras().getInt("productId");
        }else {
            mPaybackItem = (PaybackItem) savedInstanceState.getSerializable("paybackItem");

            serveRate = savedInstanceState.getDouble("serveRate");
            interestRate = savedInstanceState.getDouble("interestRate");
            productId = savedInstanceState.getInt("productId");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The signature screen returns the saved image path under the data extra; an empty path
        // leaves any earlier signature in place.
        if (REQUEST_CODE_SIGN_NAME == requestCode && Activity.RESULT_OK == resultCode) {
            String signPicFilePath = data.getStringExtra("data");
            if(!TextUtils.isEmpty(signPicFilePath)) {
                // The image is loaded through BitmapUtil with the 200 and 100 size arguments; the
                // same bitmap is displayed and later Base64-encoded for upload.
                signBitmap = BitmapUtil.compressImageXY(signPicFilePath, 200, 100);
                mIVSignName.setImageBitmap(signBitmap);
            }
        }else if(REQUEST_CODE_PAY == requestCode && resultCode == Activity.RESULT_OK) {
            // Passes success up to the screen that launched the renewal.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 使用余额支付
     */
    private void payWithBalance() {
        // The request marks the payment as balance-funded for a renewal order and carries the item
        // id and the Base64 signature.
        Parameter parameter = new Parameter();
        Map<String, String> map = new HashMap<>();
        map.put("type", "balance");
        map.put("code", String.valueOf(PaymentActivity.ORDER_RENEW));
        map.put("trade_type", "APP");
        map.put("schedule_order_no", mPaybackItem.getId());
        map.put("sign_name", BitmapUtil.encodeBitmapToBase64Str(signBitmap));
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在支付...", false);
            }

            @Override
            public void onSuccess(String response) {
                uiHandler.dismissProgressDialog();

                // The response body is not read; any success callback counts as a completed
                // renewal.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // On failure the screen stays open, so the user can submit again.
                processNetWorkFailed(status, true, false);
            }
        });
    }

    /**
     * 获取协议URL并打开对应协议
     */
    private void getProtocolUrl(final String protocolType, final String protocolName) {
        // These keys identify the product and the repayment order; one response carries both
        // protocol URLs.
        Map<String,Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("code", 12);
        map.put("schedule_order_no", mPaybackItem.getId());

        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_PROTOCOL_URL, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String response) {
                uiHandler.dismissProgressDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if either key is missing. The exception is caught, no
                    // protocol opens and a parsing error is shown. Both URLs are cached, so the
                    // other link later opens with no request.
                    protocolUrlLoan = jsonObject.getString("loan_contract");
                    protocolUrlLoanServer = jsonObject.getString("loan_server_contract");

                    // protocolType only selects which of the two fetched URLs to open; if that URL
                    // is empty, nothing opens.
                    if(protocolType.equals("protocolUrlLoan") && !TextUtils.isEmpty(protocolUrlLoan)) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("title", protocolName);
                        bundle1.putString("url", protocolUrlLoan);
                        ActivitySwitcher.startActivity(RenewActivity.this, DiscoveryDetailActivity.class, bundle1, false);
                    }else if(protocolType.equals("protocolUrlLoanServer") && !TextUtils.isEmpty(protocolUrlLoanServer)) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("title", protocolName);
                        bundle1.putString("url", protocolUrlLoanServer);
                        ActivitySwitcher.startActivity(RenewActivity.this, DiscoveryDetailActivity.class, bundle1, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parsing failures are reported through the same path as network failures.
                    processNetWorkFailed(NetworkStatus.STATUS_FAIL_PARSING_ERROR, true, false);
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }

}
