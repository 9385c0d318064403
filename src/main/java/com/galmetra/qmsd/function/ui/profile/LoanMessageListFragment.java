/*
 * Shows loan messages as a paged list with pull-to-refresh and load-on-scroll. pageIndex names the
 * page to request, and isLoading blocks a second request while one is in flight. onRefresh resets
 * to page 1 and loadMore advances by one, and both go through loadMessage. Each response of up to
 * 10 items replaces the list when it is page 1 and is appended otherwise. Its total size lets the
 * scroll listener decide whether more pages exist. Tapping a row marks it read locally and opens
 * MessageDetailActivity with the message's content and id.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.entity.LoanMessage;
import com.galmetra.qmsd.function.entity.LoanMessageList;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class LoanMessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private MessageListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Holds every loaded message plus the server's total count. The adapter and scroll listener
     * read it directly, so it has to exist before the adapter is attached.
     */
    private LoanMessageList mData;

    /**
     * 1-based number of the page being requested or last requested.
     */
    private int pageIndex = 1;
    private boolean isLoading = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan_message_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.loanMessageListFragment_swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = view.findViewById(R.id.loanMessageListFragment_recyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mData = new LoanMessageList();
        mAdapter = new MessageListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new OnScrollListener());

        // Only this first load shows a blocking progress dialog. Refreshes and later pages rely on
        // the swipe spinner or show nothing.
        loadMessage(true);
    }

    private void loadMessage(final boolean showProgress) {

        Parameter parameter = new Parameter();
        Map<String, Integer> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 10);
        parameter.setData(map);

        // isLoading is set in onStart and cleared in both onSuccess and onFail, so any finished
        // request reopens the way for the next one.
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_LOAN_MESSAGES, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                if (showProgress) {
                    uiHandler.showProgressDialog("正在加载...", false);
                }

                isLoading = true;
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);

                Gson gson = new GsonBuilder().create();
                LoanMessageList data = gson.fromJson(result, LoanMessageList.class);
                if (data != null) {
                    // The total comes from the latest response and drives the more-pages check in
                    // onScrolled.
                    mData.setTotalSize(data.getTotalSize());
                    // Page 1 means a fresh load or a refresh, so the old rows are dropped. A later
                    // page is appended, so 10 rows grow to 20 after page 2.
                    if (pageIndex == 1) {
                        mData.getList().clear();
                    }
                    mData.getList().addAll(data.getList());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                // Undoes loadMore's increment so the next attempt requests the same page. A failed
                // refresh goes back to the pages still shown, 10 items each. It never drops below 1.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                } else {
                    // With 23 rows shown, a failed refresh sets pageIndex to (23+9)/10 = 3, so the
                    // next loadMore asks for page 4. With no rows it stays 1.
                    pageIndex = Math.max(1, (mData.getList().size() + 9) / 10);
                }

                mSwipeRefreshLayout.setRefreshing(false);

                processNetWorkFailed(status, true);
            }
        });
    }

    @Override
    public void onRefresh() {
        Log.d(TAG, "onRefresh()");

        // A refresh gesture is ignored while a request is running. The spinner stays on until that
        // request's success or failure turns it off.
        if (!isLoading) {
            pageIndex = 1;
            loadMessage(false);
        }
    }

    public void loadMore() {
        if (!isLoading) {
            pageIndex += 1;
            loadMessage(false);
        }
    }

    private class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Only an isRead of exactly 1 hides the unread marker. Any other value shows it.
            if (mData.getList().get(position).getIsRead() == 1) {
                holder.isRead.setVisibility(View.GONE);
            } else {
                holder.isRead.setVisibility(View.VISIBLE);
            }

            // Every row gets the same label because this list only holds loan messages.
            holder.type.setText("【借款消息】");
            holder.content.setText(mData.getList().get(position).getContent());
        }

        @Override
        public int getItemCount() {
            return mData.getList().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView isRead;
            private AppCompatTextView type;
            private AppCompatTextView content;

            public ViewHolder(View itemView) {
                super(itemView);

                isRead = itemView.findViewById(R.id.itemMessageList_iv_isRead);
                type = itemView.findViewById(R.id.itemMessageList_tv_type);
                content = itemView.findViewById(R.id.itemMessageList_tv_content);

                // Marks the row read locally before opening the detail screen, which reports the
                // read state to the server because the title passed is "借款消息".
                // notifyDataSetChanged then hides the row's unread marker.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mData.getList().get(getAdapterPosition()).setIsRead(1);

                        Bundle bundle = new Bundle();
                        bundle.putString("title", "借款消息");
                        bundle.putString("content", mData.getList().get(getAdapterPosition()).getContent());
                        bundle.putString("id",mData.getList().get(getAdapterPosition()).getId());
                        ActivitySwitcher.startActivity(getActivity(), MessageDetailActivity.class, bundle, true);

                        notifyDataSetChanged();
                    }
                });
            }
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
            int lastVisiblePosition = mLayoutManager.findLastVisibleItemPosition();

            // Loads the next page when the last loaded row is visible and fewer rows are loaded
            // than the total. With 10 of 25 rows loaded and position 9 visible, page 2 is
            // requested. onScrolled fires many times, so loadMore's isLoading check is what stops
            // duplicate requests.
            if ((lastVisiblePosition + 1 == mAdapter.getItemCount()) && (mAdapter.getItemCount() < mData.getTotalSize())) {
                loadMore();
            }
        }
    }
}
