/*
 * Builds the loan tab: a banner pager, a rotating ticker of recent loan messages, a stack of
 * product cards, and shortcuts to repayment, renewal, progress and invitation screens.
 * onActivityCreated fires three independent GET requests. Each success callback parses its JSON
 * with Gson and builds its part of the view only while the fragment still has an activity. The
 * ticker is a Runnable on a Handler that reposts itself every five seconds using curLoanMsgIndex
 * and mLoanMsgList, and onDestroy removes it. Tapping a product card checks sign-in and three
 * permission flags before opening the detail screen with values parsed from that product.
 */
package com.galmetra.qmsd.function.ui.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.widget.ViewPagerWithIndicator;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.base.PermissionHolder;
import com.galmetra.qmsd.function.entity.BannerInfo;
import com.galmetra.qmsd.function.entity.BannerList;
import com.galmetra.qmsd.function.entity.LoanMsg;
import com.galmetra.qmsd.function.entity.LoanMsgList;
import com.galmetra.qmsd.function.entity.ProductInfo;
import com.galmetra.qmsd.function.entity.ProductList;
import com.galmetra.qmsd.function.ui.loan.LoanProductDetailActivity;
import com.galmetra.qmsd.function.ui.loan.LoanProgressActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.galmetra.qmsd.function.ui.profile.InvitationActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;
import com.galmetra.qmsd.function.utils.BaseConfigPreferences;

import java.util.ArrayList;
import java.util.List;

import top.talnerio.wallet.R;

public class TabLoanFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code passed when a product tap must first open sign-in.
     */
    private static final int REQUEST_CODE_LOGIN = 33;

    private ViewPagerWithIndicator mBanners;
    private AppCompatTextView mTVTipsText;
    private AppCompatTextView mTVTipsTime;
    private LinearLayout mLLProducts;
    /**
     * Image views handed to the banner pager. The list is kept across loads and is cleared and
     * refilled each time banners arrive.
     */
    private List<View> mCompanyNewsViews;

    private ProductList mProductList;
    private LoanMsgList mLoanMsgList;

    /**
     * Index of the next message the ticker shows. It wraps back to 0 after the last message.
     */
    private int curLoanMsgIndex = 0;
    /**
     * Milliseconds between ticker updates: 5 * 1000 = 5000, which is five seconds.
     */
    private static final int LOAN_MSG_UPDATE_TIME_INTERVEL = 5 * 1000;
    private Handler mHandler = new Handler();
    /**
     * Each run shows message curLoanMsgIndex, advances and wraps the index, then schedules itself
     * again, so once posted it keeps running until removed. With three messages it shows 0, 1, 2,
     * 0, … at five-second steps. It needs mLoanMsgList to hold at least one entry, which
     * loadLoanMessages checks before starting it.
     */
    private Runnable loanMsgRunnable = new Runnable() {
        @Override
        public void run() {
            //update the view
            String name = mLoanMsgList.getList().get(curLoanMsgIndex).getName();
            // Keeps only the first character of the name, followed by a mask and the amount, so
            // the full name is never displayed.
            mTVTipsText.setText(name.substring(0,1)+"** 成功借款"+mLoanMsgList.getList().get(curLoanMsgIndex).getMoney()+"元");
            mTVTipsTime.setText(mLoanMsgList.getList().get(curLoanMsgIndex).getDate());
            curLoanMsgIndex++;
            // The index is compared for equality right after the increment, so it stays within
            // 0..size-1 as long as the list does not shrink between runs.
            if(curLoanMsgIndex ==mLoanMsgList.getList().size()){
                curLoanMsgIndex = 0;
            }
            mHandler.postDelayed(this, LOAN_MSG_UPDATE_TIME_INTERVEL);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_loan, container, false);
        mBanners = view.findViewById(R.id.tabLoanFragment_view_banner);
        mTVTipsText = view.findViewById(R.id.tabLoanFragment_tv_tipText);
        mTVTipsTime = view.findViewById(R.id.tabLoanFragment_tv_tipTime);
        mLLProducts = view.findViewById(R.id.tabLoanFragment_ll_products);

        view.findViewById(R.id.tabLoanFragment_tv_payback).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_renew).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_loanProgress).setOnClickListener(this);
        view.findViewById(R.id.tabLoanFragment_tv_invite).setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);

        // Visibility is decided on each view creation from AccountsPreference.getEnterConfig: true
        // hides the overlay and false shows it.
        View overlay = view.findViewById(R.id.tabLoanFragment_ll_overlay);
        if (AccountsPreference.getEnterConfig(getContext())) {
            overlay.setVisibility(View.GONE);
        } else {
            overlay.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing here orders these three requests. Each callback builds only its own part of the
        // screen.
        loadBannerList();
        loadLoanMessages();
        loadProductInfo();
    }

    private void loadBannerList() {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_BANNER, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                final BannerList list = gson.fromJson(result, BannerList.class);
                // A null parse result, as Gson returns for an empty body, ends here without
                // touching the view.
                if (list == null) {
                    return;
                }
                // Skipped once the fragment has no activity, because showCompanyNews uses the
                // activity as the context for every image view and for Glide.
                if (null != getActivity()) {
                    showCompanyNews(list);
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false);
            }

        });
    }

    /**
     * Creates one full-size, center-cropped image view per banner, with a gray background until
     * Glide loads the picture. It then passes the whole set to the pager, replacing any earlier
     * set.
     */
    private void showCompanyNews(final BannerList list) {
        if (mCompanyNewsViews == null) {
            mCompanyNewsViews = new ArrayList<>();
        }
        mCompanyNewsViews.clear();
        for (final BannerInfo banner : list.getList()) {
            Log.e(TAG, "getActivity() = " + getActivity() + " and isRemoving() = " + isRemoving());
            AppCompatImageView imageView = new AppCompatImageView(getActivity());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.gray_heavy));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getActivity()).load(banner.getPicUrl()).error(R.mipmap.ic_img_failed_h_large).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap does nothing when the banner's content is empty. Otherwise the content
                    // is used as the URL, and a missing title falls back to a fixed default title.
                    if (!TextUtils.isEmpty(banner.getContent())) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", !TextUtils.isEmpty(banner.getTitle()) ? banner.getTitle() : "详情");
                        bundle.putString("url", banner.getContent());
                        ActivitySwitcher.startActivity(getActivity(), WebViewContentActivity.class, bundle, false);
                    }
                }
            });
            mCompanyNewsViews.add(imageView);
        }
        mBanners.setChildViews(mCompanyNewsViews);
    }

    private void loadLoanMessages() {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_LOAN_MESSAGE, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                // Stored in the field before the checks because the ticker runnable reads this
                // field on every run.
                mLoanMsgList = gson.fromJson(result, LoanMsgList.class);
                // Returning on an empty list keeps the ticker from starting, so the runnable never
                // indexes into an empty list.
                if (mLoanMsgList == null || mLoanMsgList.getList().size() <= 0) {
                    return;
                }
                if (null != getActivity()) {
                    updateLoanMsgView();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false);
            }

        });
    }

    private void updateLoanMsgView() {
        // Each start shows the first message immediately, then one every interval. A loop still
        // scheduled from an earlier view is removed first, so only one runs.
        curLoanMsgIndex=0;
        mHandler.removeCallbacks(loanMsgRunnable);
        mHandler.post(loanMsgRunnable);
    }

    private void loadProductInfo() {
        NetworkUtil.getInstance().get(NetworkInterfaceMethod.GET_METHOD_PRODUCT_LIST, new NetworkCallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                mProductList = gson.fromJson(result, ProductList.class);
                // A null result or an empty list shows a failure toast and builds no cards.
                if (mProductList == null || mProductList.getList().size() == 0) {
                    uiHandler.showToast("获取贷款产品信息失败");
                    return;
                }
                // Skipped when detached, because the cards are built with the activity.
                if (null != getActivity()) {
                    updateProduceInfoView();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                processNetWorkFailed(status, false);
            }

        });
    }

    /**
     * Inflates one card per product, fills its texts and click handler, and appends it to
     * mLLProducts in list order.
     */
    private void updateProduceInfoView() {
        if (mProductList != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (final ProductInfo info : mProductList.getList()) {
                View view = inflater.inflate(R.layout.item_product_info, null);
                AppCompatTextView name = view.findViewById(R.id.itemProduct_tv_name);
                AppCompatTextView tip1 = view.findViewById(R.id.itemProduct_tv_tip1);
                AppCompatTextView tip2 = view.findViewById(R.id.itemProduct_tv_tip2);
                AppCompatTextView limit = view.findViewById(R.id.itemProduct_tv_limit);
                AppCompatTextView period = view.findViewById(R.id.itemProduct_tv_period);
                AppCompatTextView loan = view.findViewById(R.id.itemProduct_tv_loan);

                name.setText(info.getName());
                // Up to two condition strings fill tip1 and tip2, and entries beyond the second
                // are ignored. With no conditions both tips are hidden. With one, tip2 is hidden,
                // and tip1 is hidden as well if that string is empty.
                if (info.getCondition() != null && info.getCondition().size() > 0) {
                    if (info.getCondition().size() == 1) {
                        if(TextUtils.isEmpty(info.getCondition().get(0))){
                            tip1.setVisibility(View.GONE);
                        }else{
                            tip1.setText(info.getCondition().get(0));
                        }
                        tip2.setVisibility(View.GONE);
                    } else if (info.getCondition().size() >= 2) {
                        if(TextUtils.isEmpty(info.getCondition().get(0))){
                            tip1.setVisibility(View.GONE);
                        }else{
                            tip1.setText(info.getCondition().get(0));
                        }
                        if(TextUtils.isEmpty(info.getCondition().get(1))){
                            tip2.setVisibility(View.GONE);
                        }else{
                            tip2.setText(info.getCondition().get(1));
                        }

                        tip1.setText(info.getCondition().get(0));
                        tip2.setText(info.getCondition().get(1));
                    }
                }else{
                    tip1.setVisibility(View.GONE);
                    tip2.setVisibility(View.GONE);
                }

                limit.setText(info.getLimit());
                // Periods is numeric and is converted with String.valueOf, because setText with an
                // int would be read as a string resource id.
                period.setText(String.valueOf(info.getPeriods()));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A product with exactly this name only shows a toast and never opens the
                        // detail screen.
                        if (info.getName().equals("消费借")) {
                            uiHandler.showToast("暂无权限");
                        }else {

                            // Without stored user info, the sign-in screen opens first through
                            // startActivityForSignInResult with REQUEST_CODE_LOGIN.
                            if (ClientApplication.getInstance().getUserInfo() == null) {
                                ActivitySwitcher.startActivityForSignInResult(TabLoanFragment.this, REQUEST_CODE_LOGIN);
                            } else {

                                // Records the first product tap in BaseConfigPreferences. Later
                                // taps leave the flag as it is.
                                if (!BaseConfigPreferences.getInstance().isProductClicked()) {
                                    BaseConfigPreferences.getInstance().setProductClicked(true);
                                }
                                // All three PermissionHolder flags (contacts, SMS and call log)
                                // must be set. If any one is missing, the dialog below is shown
                                // instead of the detail screen.
                                boolean isGrantedPermission = true;
                                if (!PermissionHolder.hasContactPermission) {
                                    isGrantedPermission = false;
                                }
                                if (!PermissionHolder.hasSMSPermission) {
                                    isGrantedPermission = false;
                                }
                                if (!PermissionHolder.hasCallLogPermission) {
                                    isGrantedPermission = false;
                                }
                                if (isGrantedPermission) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("productId", info.getId());
                                    // limit is read as "min-max": "500-3000" gives minSum 500 and
                                    // maxSum 3000. The text must contain a dash with an integer on
                                    // each side for both parses to succeed.
                                    bundle.putInt("maxSum", Integer.parseInt(info.getLimit().split("-")[1]));
                                    bundle.putInt("minSum", Integer.parseInt(info.getLimit().split("-")[0]));
                                    bundle.putInt("period", info.getPeriods());
                                    bundle.putDouble("serviceRate", info.getServeRate());
                                    bundle.putDouble("interestRate", info.getInterest_scale());
                                    // The product's content URL is appended to LENDER_HOST, with
                                    // "/android" added at the end.
                                    bundle.putString("url", ServerConfig.LENDER_HOST + info.getContentUrl() + "/android");
                                    bundle.putString("title", info.getName());
                                    ActivitySwitcher.startActivity(getActivity(), LoanProductDetailActivity.class, bundle, true);
                                } else {
                                    new AlertDialog.Builder(getActivity(), R.style.DialogStyle)
                                            .setView(R.layout.dialog_permission)
                                            .setTitle("提示")
                                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The positive button opens the system details page
                                                    // for this app. The "package:" URI selects the app
                                                    // by its package name.
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                                    startActivity(intent);
                                                }
                                            })
                                            .setNegativeButton("取消", null)
                                            .create().show();
                                }
                            }
                        }
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every card after the first gets a top margin. indexOf returns the position of
                // the first list element equal to this product.
                if (mProductList.getList().indexOf(info) > 0) {
                    params.topMargin = getResources().getDimensionPixelOffset(R.dimen.margin_normal);
                }
                mLLProducts.addView(view, params);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tabLoanFragment_tv_payback:
                // The repayment and renewal shortcuts both open PayBackInfoActivity and differ
                // only in operationType, 1 or 2.
                bundle.putInt("operationType", 1);
                ActivitySwitcher.startActivity(getActivity(), PayBackInfoActivity.class, bundle, true);
                break;
            case R.id.tabLoanFragment_tv_renew:
                bundle.putInt("operationType", 2);
                ActivitySwitcher.startActivity(getActivity(), PayBackInfoActivity.class, bundle, true);
                break;
            case R.id.tabLoanFragment_tv_loanProgress:
                ActivitySwitcher.startActivity(getActivity(), LoanProgressActivity.class, null, true);
                break;
            case R.id.tabLoanFragment_tv_invite:
                ActivitySwitcher.startActivity(getActivity(), InvitationActivity.class, null, true);
                break;
            case R.id.btn_ok:
                ((MainActivity) getActivity()).setPageIndex(MainActivity.TAB_INDEX_AUTH);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the self-reposting ticker. Without this, the Handler would keep running it and
        // updating views after the fragment is destroyed.
        mHandler.removeCallbacks(loanMsgRunnable);
        super.onDestroy();
    }
}
