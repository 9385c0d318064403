/*
 * Shows the user's withdrawal records in a paged list with pull-to-refresh and load-on-scroll.
 * Every load goes through loadData, which posts the current pageIndex with a page size of 10. A
 * reply for page 1 replaces mRecord's list, later pages are appended, and the adapter renders
 * straight from mRecord. isLoading is set when a request starts and cleared when it ends, and
 * while it is set, refresh and load-more leave pageIndex alone. The scroll listener asks for the
 * next page when the last row is visible and fewer rows are held than the server's total.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.galmetra.qmsd.function.entity.WithdrawInfo;
import com.galmetra.qmsd.function.entity.WithdrawRecordList;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class WithdrawListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView mRecyclerView;
    private WithdrawListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private WithdrawRecordList mRecord;
    /**
     * One-based page number of the most recent request. Refresh resets it, load-more raises it,
     * and a failed load moves it back.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_withdraw_list);

    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.withdrawListActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.withdrawListActivity_swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.withdrawListActivity_recyclerView);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(uiHandler.getDividerItemDecoration(R.drawable.list_divider_holo_light));
    }

    @Override
    protected void initData() {
        // mRecord has to exist before the adapter is attached, because getItemCount and
        // onBindViewHolder read its list directly.
        mRecord = new WithdrawRecordList();
        mAdapter = new WithdrawListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new OnScrollListener());
        // Only this first load shows the progress dialog. Refresh relies on the swipe spinner, and
        // load-more shows nothing.
        loadData(true);
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");
        // A refresh during a load is ignored; the spinner stays up until that load ends and clears
        // it.
        if (!isLoading) {
            pageIndex = 1;
            loadData(false);
        }
    }

    public void loadMore() {
        if (!isLoading) {
            pageIndex++;
            loadData(false);
        }
    }

    private void loadData(final boolean showProgress) {
        Parameter parameter = new Parameter();
        Map<String, Integer> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        // The page size is fixed at 10, which the page recovery in onFail also assumes.
        map.put("pageSize", 10);
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_WITHDRAW_RECORD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                if (showProgress) {
                    uiHandler.showProgressDialog("正在加载...", false);
                }

                isLoading = true;
            }

            @Override
            public void onSuccess(String returnData) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                refreshLayout.setRefreshing(false);

                Gson gson = new GsonBuilder().create();
                WithdrawRecordList response = gson.fromJson(returnData, WithdrawRecordList.class);
                // A null response leaves both the list and the total unchanged.
                if (response != null) {
                    mRecord.setTotalSize(response.getTotalSize());
                    // Page 1 replaces the list so a refresh drops stale rows, while later pages
                    // append: after pages 1 and 2 the list holds up to 20 records in server order.
                    if (pageIndex == 1) {
                        mRecord.getList().clear();
                    }
                    mRecord.getList().addAll(response.getList());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                // Undoes the increment of a failed load-more. A failed first page or refresh goes
                // back to the pages still shown, 10 items each, and at least 1.
                if (pageIndex > 1) {
                    pageIndex--;
                } else {
                    // For example, 25 rows shown gives (25 + 9) / 10 = 3, so the next load-more
                    // asks for page 4; with no rows it gives 1.
                    pageIndex = Math.max(1, (mRecord.getList().size() + 9) / 10);
                }
                refreshLayout.setRefreshing(false);
                processNetWorkFailed(status, true, false);
            }
        });
    }

    private class WithdrawListAdapter extends RecyclerView.Adapter<WithdrawListAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            private AppCompatTextView name;
            private AppCompatTextView time;
            private AppCompatTextView sum;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.itemWithdrawList_tv_bankName);
                time = itemView.findViewById(R.id.itemWithdrawList_tv_time);
                sum = itemView.findViewById(R.id.itemWithdrawList_tv_sum);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_withdraw_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows read mRecord at bind time, so the adapter keeps no copy and
            // notifyDataSetChanged after a load is enough.
            String number = mRecord.getList().get(position).getCardNumber();
            // Card numbers longer than four characters show only their last four next to the bank
            // name; shorter or empty ones show the bank name alone.
            if (!TextUtils.isEmpty(number) && number.length() > 4) {
                number = number.substring(number.length() - 4);
                holder.name.setText(mRecord.getList().get(position).getBankName() + "(" + number + ")");

            } else {
                holder.name.setText(mRecord.getList().get(position).getBankName());

            }
            holder.time.setText(mRecord.getList().get(position).getTime());
            // The amount is shown as returned, with 元 appended.
            holder.sum.setText(mRecord.getList().get(position).getSum() + "元");
        }

        @Override
        public int getItemCount() {
            return mRecord.getList().size();
        }
    }

    private class OnScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "onScrollStateChanged");
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            // This runs on every scroll callback while the last row is visible. With 10 rows and a
            // total of 25, position 9 triggers page 2, and loadMore's isLoading check stops
            // repeated callbacks from raising pageIndex again once that request has started. Once
            // the row count reaches the total, nothing more is requested.
            if (lastVisibleItem + 1 == mAdapter.getItemCount()) {
                if (mAdapter.getItemCount() < mRecord.getTotalSize()) {
                    loadMore();
                }
            }
        }
    }
}
