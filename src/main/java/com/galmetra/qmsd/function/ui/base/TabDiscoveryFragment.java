/*
 * Shows loan products fetched from the server in a vertical RecyclerView, and opens each product's
 * page in a web view when its row is tapped. onCreateView builds the view, and onActivityCreated
 * starts the request. The success callback parses the JSON with Gson into mProductInfoList and
 * installs a new adapter. The inner adapter and its holders read that same field directly, so row
 * count, content and click targets all come from the last parsed response. A fixed banner at the
 * top opens a recruitment page in RecruitActivity.
 */
package com.galmetra.qmsd.function.ui.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;
import com.galmetra.qmsd.function.entity.ProductInfo;
import com.galmetra.qmsd.function.entity.ProductList;
import com.galmetra.qmsd.function.ui.discovery.RecruitActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.List;

import top.talnerio.wallet.R;

public class TabDiscoveryFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only by the success callback and null until then. The adapter is attached only once this
     * is non-null, so the adapter can index into it without its own null check.
     */
    private List<ProductInfo> mProductInfoList;
    private LoanProductAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_discovery, container, false);
        // The fragment itself handles banner taps, and onClick dispatches on the view id.
        view.findViewById(R.id.tabDiscoveryFragment_iv_banner).setOnClickListener(this);
        mRecyclerView = view.findViewById(R.id.tabDiscoveryFragment_recyclerView);
        // Gives a vertical list. Without a layout manager the RecyclerView lays out no rows.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has assigned mRecyclerView, because the success path
        // sets an adapter on it.
        loadProductInfo();
    }

    @Override
    public void onClick(View v) {
        // A new bundle per click carries the page title and URL under the keys "title" and "url",
        // the same keys the product rows pass to WebViewContentActivity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tabDiscoveryFragment_iv_banner:
                bundle.putString("title", "招募城市经理");
                // Plain string concatenation, so the path is joined to whatever LENDER_HOST holds
                // with no separator added.
                bundle.putString("url", ServerConfig.LENDER_HOST + "discover/recruit");
                ActivitySwitcher.startActivity(getActivity(), RecruitActivity.class, bundle, false);
                break;
            default:
                break;
        }
    }

    private void loadProductInfo() {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_OTHER_PRODUCT_LIST, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                // Gson maps the whole response body onto ProductList, and the rows are taken from
                // its getList.
                ProductList mProductList = gson.fromJson(result, ProductList.class);
                mProductInfoList = mProductList.getList();
                updateProduceInfoView();
            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false);
            }

        });
    }

    private void updateProduceInfoView() {
        // Each call builds a new adapter rather than notifying the old one, so a repeated load
        // replaces all rows at once.
        if (mProductInfoList != null) {
            mAdapter = new LoanProductAdapter();
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Holds no data of its own. Positions, count and content are read from the fragment's
     * mProductInfoList each time they are needed.
     */
    class LoanProductAdapter extends RecyclerView.Adapter<LoanProductAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatImageView logo;
            AppCompatTextView title;
            AppCompatTextView desc;

            public ViewHolder(View itemView) {
                super(itemView);
                logo = itemView.findViewById(R.id.itemOtherLoanProduct_iv_logo);
                title = itemView.findViewById(R.id.itemOtherLoanProduct_tv_name);
                desc = itemView.findViewById(R.id.itemOtherLoanProduct_tv_description);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // getAdapterPosition is read at click time, so the tap maps to the row's
                        // current position rather than the one it had when the holder was created.
                        bundle.putString("title", mProductInfoList.get(getAdapterPosition()).getTitle());
                        bundle.putString("url", mProductInfoList.get(getAdapterPosition()).getContentUrl());
                        ActivitySwitcher.startActivity(getActivity(), WebViewContentActivity.class, bundle, false);
                    }
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_loan_produce, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The image is loaded as a bitmap, center-cropped, with an error drawable on failure.
            // The custom target overrides setResource so the bitmap is shown through a rounded
            // drawable instead of being set directly.
            Glide.with(getContext()).load(mProductInfoList.get(position).getImgUrl()).asBitmap().centerCrop().
                    error(R.mipmap.ic_img_failed_v_normal).into(new BitmapImageViewTarget(holder.logo) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), resource);
                    // The drawable is made circular and given a corner radius of 30 before it is
                    // placed on the holder's logo view.
                    circularBitmapDrawable.setCircular(true);
                    circularBitmapDrawable.setCornerRadius(30);
                    getView().setImageDrawable(circularBitmapDrawable);
                }
            });

            holder.title.setText(mProductInfoList.get(position).getTitle());
            holder.desc.setText(mProductInfoList.get(position).getDescription());
        }

        @Override
        public int getItemCount() {
            // The count comes straight from the list, which is non-null whenever this adapter has
            // been attached.
            return mProductInfoList.size();
        }
    }

}
