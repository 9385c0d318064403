/*
 * Shows a loan product's terms taken from the launching Intent and submits a loan application for
 * an amount the user types. initGlobalAttributes copies the extras into fields. initData writes
 * them into the text views and sets the amount hint, so it needs mETAmount, which initUI sets. The
 * confirm button runs doSubmit, which checks the amount against minSum..maxSum before posting
 * product_id, sum and period. A successful post opens LoanProgressActivity and closes this screen;
 * a failed one hands the status to processNetWorkFailed and leaves the form open.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;

import top.talnerio.wallet.R;

/**
 * 确认借款：显示产品及其条款，输入借款金额后提交申请
 * 启动参数：productId, minSum, maxSum, period, serviceRate, interestRate, title
 */
public class LoanConfirmActivity extends BaseActivity {

    /**
     * Amount input; doSubmit reads it, initData sets its hint.
     */
    private AppCompatEditText mETAmount;

    private String productId;
    private String mTitle;
    /**
     * If the minSum and maxSum extras are missing, both default to 0, so the range check in
     * doSubmit rejects every amount above 0.
     */
    private int minSum;
    private int maxSum;
    private int period;
    /**
     * The two rates are only displayed; doSubmit does not send them.
     */
    private double serviceRate;
    private double interestRate;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_loan_confirm);
    }

    @Override
    protected void initUI() {
        // The home icon only finishes the screen, so leaving this way never submits anything.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.loanConfirmActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mETAmount = findViewById(R.id.loanConfirmActivity_et_amount);
        findViewById(R.id.loanConfirmActivity_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSubmit();
            }
        });
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // 启动参数随Intent保存，重建时仍可读取
        productId = getIntent().getStringExtra("productId");
        mTitle = getIntent().getStringExtra("title");
        minSum = getIntent().getIntExtra("minSum", 0);
        maxSum = getIntent().getIntExtra("maxSum", 0);
        period = getIntent().getIntExtra("period", 0);
        serviceRate = getIntent().getDoubleExtra("serviceRate", 0);
        interestRate = getIntent().getDoubleExtra("interestRate", 0);
    }

    @Override
    protected void initData() {
        ((AppCompatTextView) findViewById(R.id.loanConfirmActivity_tv_title)).setText(mTitle);
        ((AppCompatTextView) findViewById(R.id.loanConfirmActivity_tv_sumRange)).setText("借款额度：" + minSum + "-" + maxSum + "元");
        ((AppCompatTextView) findViewById(R.id.loanConfirmActivity_tv_period)).setText("借款期数：" + period + "期");
        ((AppCompatTextView) findViewById(R.id.loanConfirmActivity_tv_serviceRate)).setText("服务费率：" + serviceRate);
        ((AppCompatTextView) findViewById(R.id.loanConfirmActivity_tv_interestRate)).setText("利率：" + interestRate);
        // The hint shows the same inclusive bounds that doSubmit enforces.
        mETAmount.setHint("请输入" + minSum + "-" + maxSum + "之间的金额");
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    private void doSubmit() {
        // Trimming makes input that is only spaces count as empty, and keeps surrounding spaces
        // from making parseInt throw.
        String amountStr = mETAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amountStr)) {
            uiHandler.showToast("借款金额不能为空");
            return;
        }
        // 输入框只允许数字且限制长度，不会超出int范围
        int amount = Integer.parseInt(amountStr);
        // Both bounds are inclusive. For example, with minSum 500 and maxSum 5000, both 500 and
        // 5000 pass, while 499 shows the toast.
        if (amount < minSum || amount > maxSum) {
            uiHandler.showToast("借款金额须在" + minSum + "-" + maxSum + "元之间");
            return;
        }

        // Only the product, amount and period go to the server; the period comes unchanged from
        // the launch extras.
        HashMap<String, Object> map = new HashMap<>();
        map.put("product_id", productId);
        map.put("sum", amount);
        map.put("period", period);
        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_APPLY_LOAN, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                // The dialog is dismissed before leaving the screen so it does not stay attached
                // to a finishing activity.
                uiHandler.dismissProgressDialog();
                uiHandler.showToast("申请已提交");
                ActivitySwitcher.startActivity(LoanConfirmActivity.this, LoanProgressActivity.class, null, true);
                // Closing this screen keeps back navigation from the progress screen off an
                // application that has already been submitted.
                finish();
            }

            @Override
            public void onFail(NetworkStatus status) {
                // The dialog is dismissed on failure too, so the user can correct the amount and
                // press confirm again.
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }
}
