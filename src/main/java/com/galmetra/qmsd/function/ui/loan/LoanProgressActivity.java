/*
 * Lists the user's loan applications in a pull-to-refresh RecyclerView. initData creates an empty
 * LoanProgressList and the adapter, then loads with a progress dialog; a pull-to-refresh loads
 * again without one. A successful response is parsed with Gson, and its entries replace the
 * contents of mData's list, which the adapter reads for every row. A failed request, or a response
 * with no list, leaves the rows already shown in place. No state is saved or restored, so the list
 * is built only from server responses.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.entity.LoanProgress;
import com.galmetra.qmsd.function.entity.LoanProgressList;

import top.talnerio.wallet.R;

/**
 * 借款进度
 */

public class LoanProgressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    private LoanProgressListAdapter mAdapter;
    /**
     * Kept as one object for the activity's life; only its list's contents change, so the adapter
     * always reads the current rows.
     */
    private LoanProgressList mData;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_loan_progress);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.loanProgressActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwipeRefreshLayout = findViewById(R.id.loanProgressActivity_swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.loanProgressActivity_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        mData = new LoanProgressList();
        mAdapter = new LoanProgressListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Passing true shows the blocking dialog on the first load; onRefresh passes false because
        // the swipe layout shows its own spinner.
        loadData(true);
    }

    /**
     * The same request serves both the first load and refreshes; showProgress only decides whether
     * onStart shows the dialog.
     */
    private void loadData(final boolean showProgress) {
        Parameter parameter = new Parameter();
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_LOAN_PROGRESS, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                if (showProgress) {
                    uiHandler.showProgressDialog("正在加载...", false);
                }
            }

            @Override
            public void onSuccess(String result) {
                // Both the spinner and the dialog are cleared whichever path started the load,
                // since only one of them is showing.
                mSwipeRefreshLayout.setRefreshing(false);
                uiHandler.dismissProgressDialog();
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                LoanProgressList data = gson.fromJson(result, LoanProgressList.class);
                // A null parse result or a missing list keeps the old rows instead of clearing the
                // screen.
                if (data != null && data.getList() != null) {
                    // Clearing and refilling in place keeps the list object the adapter reads;
                    // notifyDataSetChanged then redraws every row.
                    mData.getList().clear();
                    mData.getList().addAll(data.getList());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                mSwipeRefreshLayout.setRefreshing(false);
                uiHandler.dismissProgressDialog();
                // Passes false and true-less flags to the shared failure handler; the previous
                // rows stay visible.
                processNetWorkFailed(status, false, false);
            }
        });
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * Non-static inner adapter that reads mData directly, so it holds no copy of the rows.
     */
    private class LoanProgressListAdapter extends RecyclerView.Adapter<LoanProgressListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loan_progress, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.date.setText(mData.getList().get(position).getDate());
            holder.name.setText("产品名：" + mData.getList().get(position).getName());
            // For example, period 3 and periodLength 30 produce "借款期数：3期 30天".
            holder.period.setText("借款期数：" + mData.getList().get(position).getPeriod() + "期 " + mData.getList().get(position).getPeriodLength() + "天");
            holder.sum.setText("借款额度：" + mData.getList().get(position).getSum());
            // A null or empty payback date shows only the label, so the text never contains
            // "null".
            holder.paybackDate.setText(new StringBuilder().append("还款日：").append(TextUtils.isEmpty(mData.getList().get(position).getPaybackDate())?"":mData.getList().get(position).getPaybackDate()).toString());
            // 按借款申请状态码显示状态文字和颜色
            switch (mData.getList().get(position).getState()) {
                // Green marks codes 10, 20 and 30; red marks 21, 22, 32 and 99; blue marks 31, 37
                // and 38. For example, a row with state 38 shows the same "完成" text in blue as
                // state 37.
                case 10:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.green));
                    holder.state.setText("等待审核");
                    break;
                case 20:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.green));
                    holder.state.setText("审核中");
                    break;
                case 21:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.red));
                    holder.state.setText("拒绝");
                    break;
                case 22:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.red));
                    holder.state.setText("一周后进件");
                    break;
                case 30:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.green));
                    holder.state.setText("等待放款");
                    break;
                case 31:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.blue));
                    holder.state.setText("已打款");
                    break;
                case 32:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.red));
                    holder.state.setText("放款失败，请联系客服");
                    break;
                case 37:
                case 38:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.blue));
                    holder.state.setText("完成");
                    break;
                case 99:
                    holder.state.setTextColor(ContextCompat.getColor(LoanProgressActivity.this,R.color.red));
                    holder.state.setText("放弃");
                    break;
                // Any other code shows an empty state text; the text color is not set in this
                // branch.
                default:
                    holder.state.setText("");
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The row count follows mData's list, so it changes only after a successful load
            // refills it.
            return mData.getList().size();
        }

        /**
         * Looks up the six text views once per inflated row so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView date;
            private AppCompatTextView state;
            private AppCompatTextView name;
            private AppCompatTextView period;
            private AppCompatTextView sum;
            private AppCompatTextView paybackDate;

            public ViewHolder(View itemView) {
                super(itemView);

                date = itemView.findViewById(R.id.itemLoanProgress_tv_date);
                state = itemView.findViewById(R.id.itemLoanProgress_tv_state);
                name = itemView.findViewById(R.id.itemLoanProgress_tv_name);
                period = itemView.findViewById(R.id.itemLoanProgress_tv_period);
                sum = itemView.findViewById(R.id.itemLoanProgress_tv_sum);
                paybackDate = itemView.findViewById(R.id.itemLoanProgress_tv_paybackDate);
            }
        }
    }
}
