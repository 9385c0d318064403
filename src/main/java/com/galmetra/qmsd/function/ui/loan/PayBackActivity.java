/*
 * Shows a repayment summary for one PaybackItem and settles it either through PaymentActivity or
 * from the account balance. initData rounds the amount owed and the user's balance to two decimals
 * and subtracts one from the other; the submit button checks the resulting paySum. If paySum is
 * positive, PaymentActivity is opened for a result with the item's id; if it is zero,
 * payWithBalance posts a balance payment. Both successful paths set RESULT_OK and finish, so the
 * screen that opened this one can react.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.NumberUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 还款界面
 */

public class PayBackActivity extends BaseActivity {
    /**
     * Request code passed when PaymentActivity is started.
     */
    private final int REQUEST_CODE_PAY = 17;

    private PaybackItem mPaybackItem;
    private AppCompatTextView mTVPaySum;
    private AppCompatTextView mTVTotalSum;
    private AppCompatTextView mTVDeductSum;

    /**
     * Amounts derived in initData and read by the submit button; all three are rounded to two
     * decimals.
     */
    private double totalSum;
    private double deductSum;
    private double paySum;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_payback);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.paybackActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTVPaySum = findViewById(R.id.paybackActivity_tv_paySum);
        mTVTotalSum = findViewById(R.id.paybackActivity_tv_totalSum);
        mTVDeductSum = findViewById(R.id.paybackActivity_tv_deductSum);

        findViewById(R.id.paybackActivity_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive remainder needs an external payment; zero means the balance covers
                // the whole amount.
                if (paySum > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderType", PaymentActivity.ORDER_PAYBACK);
                    bundle.putString("orderNo", mPaybackItem.getId());
                    ActivitySwitcher.startActivityForResult(PayBackActivity.this, PaymentActivity.class, REQUEST_CODE_PAY, bundle, true);
                } else {
                    payWithBalance();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // For example, owed 100.00 and balance 30.00 give paySum 70.00; owed 100.00 and balance
        // 120.00 give -20.00, which becomes a paySum of 0 with a deduction of 100.00.
        totalSum = NumberUtil.roundHalfUp(mPaybackItem.getNeedPayBackSum(),2);
        deductSum = NumberUtil.roundHalfUp(ClientApplication.getInstance().getUserInfo().getBalance(),2);
        paySum = NumberUtil.roundHalfUp(totalSum - deductSum,2);
        // Clamping keeps the shown deduction no larger than the amount owed and never shows a
        // negative payment.
        if (paySum <= 0) {
            paySum = 0;
            deductSum = totalSum;
        }

        mTVTotalSum.setText(String.valueOf(totalSum));
        // The deduction is shown with a leading minus sign, as money taken off the total.
        mTVDeductSum.setText("-" + String.valueOf(deductSum));
        mTVPaySum.setText(String.valueOf(paySum));
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        outState.putSerializable("paybackItem", mPaybackItem);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // On first launch the intent extras must carry a serializable "paybackItem"; later it
            // comes back from the key written in saveInstanceState.
            mPaybackItem = (PaybackItem) getIntent().getExtras().getSerializable("paybackItem");
        } else {
            mPaybackItem = (PaybackItem) savedInstanceState.getSerializable("paybackItem");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; RESULT_OK is forwarded to this screen's caller before it
        // closes.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds the request with type "balance", the payback order code as text and the item id as
     * schedule_order_no. A failure keeps the screen open after the shared failure handling.
     */
    private void payWithBalance(){
        Parameter parameter = new Parameter();
        Map<String, String> map = new HashMap<>();
        map.put("type", "balance");
        map.put("code", String.valueOf(PaymentActivity.ORDER_PAYBACK));
        map.put("trade_type", "APP");
        map.put("schedule_order_no", mPaybackItem.getId());
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_PAYMENT_INFO, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在支付...",false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status,true,false);
            }
        });
    }
}
