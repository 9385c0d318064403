/*
 * Shows the user's system messages as a paged list that grows as the user scrolls and resets on
 * pull-to-refresh. Each request goes through loadMessage, which posts pageIndex with a page size
 * of 10. Its success callback clears mData on page 1 and otherwise appends, then redraws the
 * adapter. The scroll listener and onRefresh move pageIndex before calling loadMessage, and the
 * failure callback moves it back. isLoading is set in onStart and cleared in both result
 * callbacks, so refresh and load-more skip while a request is out. Tapping a row marks it read
 * locally and opens its detail screen.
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
import com.galmetra.qmsd.function.entity.SystemMessage;
import com.galmetra.qmsd.function.entity.SystemMessageList;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 系统消息列表
 *
 */
public class SystemMessageListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with the scroll listener, which asks it for the last visible row to decide when to
     * load more.
     */
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private MessageListAdapter mAdapter;     // RecyclerView适配器
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Page of the request being made or last made, starting at 1. loadMore raises it and onRefresh
     * resets it before each request.
     */
    private int pageIndex = 1;
    /**
     * Holds every message loaded so far across pages, plus the server's total count, which the
     * scroll listener compares against the item count.
     */
    private SystemMessageList mData;
    private boolean isLoading = false;  // 是否正在加载，防止重复发送请求

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_meassage_list, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.systemMessageListFragment_swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = view.findViewById(R.id.systemMessageListFragment_recyclerView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Must be non-null before the adapter is attached, because getItemCount and
        // onBindViewHolder read mData.getList().
        mData = new SystemMessageList();


        mAdapter = new MessageListAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new OnScrollListener());
        // Only this first load shows the blocking progress dialog; refresh and load-more pass
        // false.
        loadMessage(true);
    }


    /**
     * Posts one page request for the current pageIndex, always 10 items per page; showProgress
     * only decides whether onStart shows the dialog.
     */
    private void loadMessage(final boolean showProgress) {
        Parameter parameter = new Parameter();
        Map<String, Integer> map = new HashMap<>();
        map.put("pageIndex", pageIndex);
        map.put("pageSize", 10);
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_SYSTEM_MESSAGES, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                if (showProgress) {
                    uiHandler.showProgressDialog("正在加载...", false);
                }
                // Marks the request in flight; onRefresh and loadMore do nothing while this is
                // true.
                isLoading = true;
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
                Gson gson = new GsonBuilder().create();
                SystemMessageList list = gson.fromJson(result, SystemMessageList.class);
                // A null parse leaves the shown list and the total unchanged.
                if (list != null) {
                    mData.setTotalSize(list.getTotalSize());
                    // A page-1 response replaces the list, so a refresh does not duplicate rows;
                    // later pages append. Example: after pages 1 and 2 show 20 rows, a refresh
                    // that returns 10 rows leaves 10.
                    if (pageIndex == 1) {
                        mData.getList().clear();
                    }
                    mData.getList().addAll(list.getList());
                    mAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                isLoading = false;
                // Undoes the increment made by loadMore so the same page is retried. A failed
                // page-1 request goes back to the pages still shown, 10 items each, and at least 1.
                if (pageIndex > 1) {
                    pageIndex--;
                } else {
                    // Example: 25 rows shown gives (25 + 9) / 10 = 3; an empty list gives 0, which
                    // is raised to 1.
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
        // While a request is in flight the refresh is ignored; that request's own callback still
        // stops the spinner.
        if (!isLoading) {
            pageIndex = 1;
            loadMessage(false);
        }
    }

    /**
     * Called from the scroll listener. pageIndex is raised before the request so the callbacks see
     * the new page, and onFail lowers it again.
     */
    public void loadMore() {
        if (!isLoading) {
            pageIndex++;
            loadMessage(false);
        }
    }

    private class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {

            private AppCompatImageView isRead;
            private AppCompatTextView type;
            private AppCompatTextView content;
            public ViewHolder(View itemView) {
                super(itemView);
                isRead = itemView.findViewById(R.id.itemMessageList_iv_isRead);
                type = itemView.findViewById(R.id.itemMessageList_tv_type);
                content = itemView.findViewById(R.id.itemMessageList_tv_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The read flag is changed only in the local list; notifyDataSetChanged
                        // below redraws the row so its unread marker hides.
                        mData.getList().get(getAdapterPosition()).setIsRead(1);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "系统消息");
                        bundle.putString("content",mData.getList().get(getAdapterPosition()).getContent());
                        bundle.putString("id",mData.getList().get(getAdapterPosition()).getId());
                        // The detail screen receives a fixed title, the message content and its id
                        // in the bundle.
                        ActivitySwitcher.startActivity(getActivity(), MessageDetailActivity.class, bundle, true);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public MessageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MessageListAdapter.ViewHolder holder, int position) {
            // isRead equal to 1 means read and hides the marker; any other value shows it. Both
            // branches set visibility because a recycled holder keeps the previous row's state.
            if (mData.getList().get(position).getIsRead() == 1){
                holder.isRead.setVisibility(View.GONE);
            }else {
                holder.isRead.setVisibility(View.VISIBLE);

            }
            holder.type.setText("【系统消息】");
            holder.content.setText(mData.getList().get(position).getContent());

        }

        @Override
        public int getItemCount() {
            return mData.getList().size();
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
            // Loads more only when the last row is visible and fewer rows are shown than the
            // server total. Example: 10 rows, total 25, last visible position 9 gives 9 + 1 == 10
            // and 10 < 25, so page 2 is requested. Once all 25 rows are shown it stops. onScrolled
            // fires repeatedly, and the isLoading check in loadMore keeps it to one request at a
            // time.
            if (lastVisiblePosition + 1 == mAdapter.getItemCount() && mAdapter.getItemCount() < mData.getTotalSize()) {
                // 滑动到底部
                loadMore();
            }
        }
    }
}
