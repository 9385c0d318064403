/*
 * Shows a loan's repayment summary and its installment schedule, loaded from the server, and sends
 * the user on to repay or renew. initGlobalAttributes reads operationType from the launching
 * intent or from saved state. initData then styles one of the two buttons by that type and calls
 * loadData, whose success callback parses the reply into mPaybackInfo and calls
 * updatePaybackInfoView; that method fills the header and attaches PaybackItemAdapter, which reads
 * the same mPaybackInfo. The button and row clicks open PayBackActivity or RenewActivity for a
 * result, and a RESULT_OK return reloads the schedule and refreshes the user info held by
 * ClientApplication.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.base.AppConstants;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.PaybackInfo;
import com.galmetra.qmsd.function.entity.PaybackItem;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.io.Serializable;
import java.util.HashMap;

import top.talnerio.wallet.R;

public class PayBackInfoActivity extends BaseActivity
        implements View.OnClickListener{
    /**
     * Request codes for the two child screens. onActivityResult does not tell them apart, so a
     * RESULT_OK from either one triggers the same refresh.
     */
    private static final int REQUEST_CODE_PAY_BACK = 0x21;
    private static final int REQUEST_CODE_RENEW = 0x22;

    /**
     * Taken from the "operationType" extra or from saved state. A value of 1 restyles the renew
     * button in initData, and any other value restyles the pay back button.
     */
    private int operationType;

    private AppCompatTextView mTVPaybackSum;
    private AppCompatTextView mTVDateLimit;
    private AppCompatTextView mTVTotalSum;
    private AppCompatTextView mTVPaybackOverInfo;//已还期数/总期数；
    private RecyclerView mRecyclerView;
    private PaybackItemAdapter mAdapter;
    private AppCompatTextView mTVPrompt;
    private AppCompatTextView mTVWarning;

    private AppCompatButton mBtnReNew;
    private AppCompatButton mBtnPayBack;

    /**
     * Null until the first successful load and replaced on each reload. The top button handlers
     * and the adapter all read from this object, and the adapter is only attached after it has
     * been set.
     */
    private PaybackInfo mPaybackInfo;

    /**
     * Format template passed to Html.fromHtml. The first %s receives the overdue scale, %% prints
     * a literal percent sign, and the second %s receives getTotalSum(). For example, an overdue
     * scale of 0.5 renders as "0.5% x".
     */
    private String prompt = "<font color='#FF0000'>*</font> 应还款=借款金额+逾期费（%s%% x 借款金额 x 逾期天数），逾期费%s元封顶";


    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_pay_back_info);
    }

    @Override
    protected void initUI() {

        // The toolbar's home icon simply closes this screen.
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.paybackInfoActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        mTVPaybackSum = findViewById(R.id.paybackInfoActivity_tv_paybackSum);
        mTVDateLimit = findViewById(R.id.paybackInfoActivity_tv_paybackDateLimit);
        mTVTotalSum = findViewById(R.id.paybackInfoActivity_tv_totalSum);
        mTVPaybackOverInfo = findViewById(R.id.paybackInfoActivity_tv_paybackOverInfo);
        mRecyclerView = findViewById(R.id.paybackInfoActivity_recyclerView);
        // The layout manager is set here, before any adapter is attached in updatePaybackInfoView,
        // so rows stack vertically.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(PayBackInfoActivity.this));
        mTVPrompt = findViewById(R.id.paybackInfoActivity_tv_prompt);
        mTVWarning = findViewById(R.id.paybackInfoActivity_tv_warning);
        mBtnReNew = findViewById(R.id.paybackInfoActivity_tv_renew);
        mBtnReNew.setOnClickListener(this);
        mBtnPayBack = findViewById(R.id.paybackInfoActivity_btn_payback);
        mBtnPayBack.setOnClickListener(this);







    }

    @Override
    protected void initData() {
        // Both branches apply the same trans_white text and white frame to a single button: the
        // renew button when operationType is 1, otherwise the pay back button. Visibility is
        // decided later, by updatePaybackInfoView or resetView.
        if(operationType == 1) {
            mBtnReNew.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            mBtnReNew.setBackgroundResource(R.drawable.shape_radius_white_frame);
        }
        else {
            mBtnPayBack.setTextColor(ContextCompat.getColor(this, R.color.trans_white));
            mBtnPayBack.setBackgroundResource(R.drawable.shape_radius_white_frame);
        }
        loadData();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
        // Uses the same key that initGlobalAttributes reads back after the activity is recreated.
        outState.putInt("operationType",operationType);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
        // On a first launch the launching intent must carry extras holding "operationType". On
        // recreation the saved Bundle supplies the value instead.
        if(null == savedInstanceState) {
            operationType = getIntent().getExtras().getInt("operationType");
        }
        else {
            operationType = savedInstanceState.getInt("operationType");
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons act on the first schedule item only. A deduct_status of 1 means a payment
        // is still processing, so the handler shows a toast and does not navigate.
        if(v == mBtnPayBack) {
            //还款
            PaybackItem paybackItem = mPaybackInfo.getPaybackItemList().get(0);
            if(paybackItem.getDeduct_status() == 1){
                uiHandler.showToast("支出处理中，请稍后查看状态");
            }else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("paybackItem",mPaybackInfo.getPaybackItemList().get(0));
                ActivitySwitcher.startActivityForResult(this,PayBackActivity.class,REQUEST_CODE_PAY_BACK,bundle, true);
            }
        }
        else if(v == mBtnReNew) {
            //续借
            PaybackItem paybackItem = mPaybackInfo.getPaybackItemList().get(0);
            if(paybackItem.getDeduct_status() == 1){
                uiHandler.showToast("支出处理中，请稍后查看状态");
            }else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("paybackItem",mPaybackInfo.getPaybackItemList().get(0));
                // Renewal also needs the loan's service rate, interest rate and product id from
                // the summary, in addition to the item.
                bundle.putDouble("serveRate",mPaybackInfo.getServeRate());
                bundle.putDouble("interestRate",mPaybackInfo.getInterestRate());
                bundle.putInt("productId", mPaybackInfo.getProductId());
                ActivitySwitcher.startActivityForResult(this,RenewActivity.class,REQUEST_CODE_RENEW,bundle,true);
            }
        }
    }

    private void loadData() {
        Parameter parameter = new Parameter();
        // Sends an empty Parameter. The progress dialog shown in onStart is closed in both
        // onSuccess and onFail.
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_PAYBACK_INFO, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...",false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                Gson gson = SystemUtil.newGsonInstance();
                // Gson returns null for an empty body, and that case closes the screen with a
                // toast instead of rendering.
                mPaybackInfo = gson.fromJson(result, PaybackInfo.class);
                if(null == mPaybackInfo) {
                    uiHandler.showToast("获取还款信息失败");
                    finish();
                }
                else {
                    updatePaybackInfoView();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                // After the failure is reported, resetView clears any values left from an earlier
                // successful load.
                processNetWorkFailed(status,true,false);
                //处理一下界面
                resetView();
            }
        });
    }

    /**
     * 网络问题，重置页面
     */
    private void resetView() {
        // Zero placeholders replace the amounts. Setting the adapter to null removes rows from any
        // previous load, and both buttons are hidden.
        mTVPaybackSum.setText("0.00");
        mBtnPayBack.setVisibility(View.INVISIBLE);
        mBtnReNew.setVisibility(View.INVISIBLE);
        mTVDateLimit.setText("还款日");
        mTVTotalSum.setText("0");
        mTVPaybackOverInfo.setText("0期/0期");
        mRecyclerView.setAdapter(null);
        mTVPrompt.setVisibility(View.GONE);
        mTVWarning.setVisibility(View.GONE);
    }

    private void updatePaybackInfoView() {
        // Both buttons start hidden and are shown again only by the sum and period rules at the
        // end of this method. The prompt is made visible here because resetView may have hidden
        // it.
        mBtnPayBack.setVisibility(View.INVISIBLE);
        mBtnReNew.setVisibility(View.INVISIBLE);
        mTVPrompt.setVisibility(View.VISIBLE);
        mTVPaybackSum.setText(String.valueOf(mPaybackInfo.getPaybackSum()));
        mTVDateLimit.setText("还款日 " + mPaybackInfo.getDateLimit());
        mTVTotalSum.setText(String.valueOf(mPaybackInfo.getTotalSum()));

        //逾期费提示信息
        String promptStr = String.format(prompt,String.valueOf(mPaybackInfo.getOverdueScale()),mPaybackInfo.getTotalSum());
        // From API 24 the flag-taking fromHtml is used because the single-argument form is
        // deprecated there. Older devices only have the single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            mTVPrompt.setText(Html.fromHtml(promptStr,Html.FROM_HTML_MODE_COMPACT));
        }else{
            mTVPrompt.setText(Html.fromHtml(promptStr));
        }


        // Shows installments paid over total installments, for example "2期/6期".
        mTVPaybackOverInfo.setText(mPaybackInfo.getPaybackOverPeriods() + "期/" + mPaybackInfo.getTotalPeriods() + "期");

        //提示
        if((mPaybackInfo.getPaybackItemList() != null && mPaybackInfo.getPaybackItemList().size() > 0)
                && (mPaybackInfo.getPaybackItemList().get(0).getStatus() == AppConstants.PaybackStatus.Overdue.intValue
                || mPaybackInfo.getPaybackItemList().get(0).getStatus() == AppConstants.PaybackStatus.Urging.intValue)) {
            // The warning shows only when the first item is Overdue or Urging. A null or empty
            // list hides it.
            mTVWarning.setVisibility(View.VISIBLE);
        }
        else {
            mTVWarning.setVisibility(View.GONE);
        }

        // A fresh adapter is made on every load. It holds no copy of the data and reads
        // mPaybackInfo directly.
        mAdapter = new PaybackItemAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Pay back appears whenever paybackSum is above zero. Renew additionally needs a
        // single-period loan whose first item has nothing paid yet. For example, one period with
        // paidSum 0 shows both buttons, three periods show only pay back, and paybackSum 0 shows
        // neither.
        if(mPaybackInfo.getPaybackSum() > 0) {
            mBtnPayBack.setVisibility(View.VISIBLE);
            if(mPaybackInfo.getTotalPeriods() == 1 && mPaybackInfo.getPaybackItemList().get(0).getPaiedSum() <= 0) {
                mBtnReNew.setVisibility(View.VISIBLE);
            }
            else {
                mBtnReNew.setVisibility(View.INVISIBLE);
            }
        }
        else {
            mBtnPayBack.setVisibility(View.INVISIBLE);
            mBtnReNew.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a refresh, and a cancelled return leaves the screen as it is.
        // Both the schedule and the global user info are reloaded, since a payment or renewal can
        // change limit, balance and state.
        if(RESULT_OK == resultCode) {
            //刷新界面
            loadData();
            updateUserInfo();
        }
    }

    private void updateUserInfo() {
        // The request carries an empty data map.
        HashMap<String,String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                // Parsed with a default Gson rather than SystemUtil.newGsonInstance, which
                // loadData uses.
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);

                //刷新相关字段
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

                globalUser.setPhone(info.getPhone());//手机号
                globalUser.setLimit(info.getLimit());//可借额度
                globalUser.setBalance(info.getBalance());//余额
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());//是否添加银行卡
                globalUser.setIsStudent(info.getIsStudent());//是否是学生
                globalUser.setEducationFlag(info.getEducationFlag());//学院标志

            }

            @Override
            public void onFail(NetworkStatus status) {
                // A failure is only reported, and the global user info stays unchanged.
                processNetWorkFailed(status,true,false);
            }
        });
    }

    /**
     * Each row shows an installment's date, amount due and state, plus a "more" icon that marks
     * rows the user can act on.
     */
    private class PaybackItemAdapter extends RecyclerView.Adapter<PaybackItemAdapter.ViewHolder>{

        @Override
        public PaybackItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_payback_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(PaybackItemAdapter.ViewHolder holder, int position) {
            // Every bind reads the item at this position from the current mPaybackInfo list.
            holder.date.setText(mPaybackInfo.getPaybackItemList().get(position).getDate());
            holder.sum.setText(String.valueOf(mPaybackInfo.getPaybackItemList().get(position).getNeedPayBackSum()));

            PaybackItem paybackItem = mPaybackInfo.getPaybackItemList().get(position);
            holder.state.setText(paybackItem.getStatusStr());

            // NormalUnPaid is green and Overdue or Urging is red. In either case a deduct_status
            // of 1 replaces the label with "支付处理中" in orange, and 2 replaces it with "支付失败" in
            // red. Renew, PaidUp and UrgeUp are green, and any other status is gray.
            if (paybackItem.getStatus() == AppConstants.PaybackStatus.NormalUnPaid.intValue) {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.green));
                //支付处理中 支付失败
                if(paybackItem.getDeduct_status() == 1 ){
                    //处理中
                    holder.state.setText("支付处理中");
                    holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.orange));
                }else if(paybackItem.getDeduct_status() == 2){
                    //失败
                    holder.state.setText("支付失败");
                    holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.red));
                }
            }
            else if(paybackItem.getStatus() == AppConstants.PaybackStatus.Overdue.intValue
                    || paybackItem.getStatus() == AppConstants.PaybackStatus.Urging.intValue) {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.red));
                //支付处理中 支付失败
                if(paybackItem.getDeduct_status() == 1){
                    //处理中
                    holder.state.setText("支付处理中");
                    holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.orange));
                }else if(paybackItem.getDeduct_status() == 2){
                    //失败
                    holder.state.setText("支付失败");
                    holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.red));
                }
            }
            else if(paybackItem.getStatus() == AppConstants.PaybackStatus.Renew.intValue
                    || paybackItem.getStatus() == AppConstants.PaybackStatus.PaidUp.intValue
                    || paybackItem.getStatus() == AppConstants.PaybackStatus.UrgeUp.intValue){
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.green));
            }else {
                holder.state.setTextColor(ContextCompat.getColor(PayBackInfoActivity.this,R.color.gray_heavy));
            }

            // The icon appears for the same three statuses that the row click handler accepts, so
            // its visibility matches which rows respond to a tap.
            if (paybackItem.getStatus() == AppConstants.PaybackStatus.NormalUnPaid.intValue
                    || paybackItem.getStatus() == AppConstants.PaybackStatus.Overdue.intValue
                    || paybackItem.getStatus() == AppConstants.PaybackStatus.Urging.intValue){
                //待还款 逾期中 催款
                holder.more.setVisibility(View.VISIBLE);
            }else {
                //不可点击
                holder.more.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the current list's size, so the adapter is attached only after
            // mPaybackInfo has been set.
            return mPaybackInfo.getPaybackItemList().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView date;
            private AppCompatTextView sum;
            private AppCompatTextView state;
            private AppCompatImageView more;

            /**
             * The click listener is bound once per holder. It looks up the item by
             * getAdapterPosition at click time, so a recycled holder acts on the row it currently
             * shows.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                date = itemView.findViewById(R.id.itemPaybackInfo_tv_date);
                sum = itemView.findViewById(R.id.itemPaybackInfo_tv_sum);
                state = itemView.findViewById(R.id.itemPaybackInfo_tv_state);
                more = itemView.findViewById(R.id.itemPaybackInfo_iv_more);

                // Only NormalUnPaid, Overdue or Urging rows respond. A deduct_status of 0 or 2
                // opens PayBackActivity with that item, 1 shows the processing toast, and any
                // other deduct value does nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PaybackItem paybackItem = mPaybackInfo.getPaybackItemList().get(ViewHolder.this.getAdapterPosition());
                        if (paybackItem.getStatus() == AppConstants.PaybackStatus.NormalUnPaid.intValue
                                || paybackItem.getStatus() == AppConstants.PaybackStatus.Overdue.intValue
                                || paybackItem.getStatus() == AppConstants.PaybackStatus.Urging.intValue) {
                            //可以操作
                            if(paybackItem.getDeduct_status() == 0 || paybackItem.getDeduct_status() == 2){
                                //可还款
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("paybackItem", mPaybackInfo.getPaybackItemList().get(ViewHolder.this.getAdapterPosition()));
                                ActivitySwitcher.startActivityForResult(PayBackInfoActivity.this, PayBackActivity.class, REQUEST_CODE_PAY_BACK, bundle, true);
                            }else if(paybackItem.getDeduct_status() == 1){
                                //处理中 不可点击  toast
                                uiHandler.showToast("支出处理中，请稍后查看状态");
                            }
                        }

                    }
                });
            }
        }

    }
}
