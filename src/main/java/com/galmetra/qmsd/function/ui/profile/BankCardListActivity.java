/*
 * Lists the user's bound bank cards and routes to adding or removing one. loadData fetches the
 * list into mBankCardList, which BankCardAdapter reads directly; when the list is empty, the
 * adapter shows a single add row instead. The add row opens AddBankCardActivity3 directly if
 * getIsAddBankCardPaied() is 1, otherwise PaymentActivity first. onActivityResult then either
 * marks that flag and opens the add screen, or reloads after a card was added. Long-pressing a
 * card asks for confirmation, then removes the card on the server and afterwards locally.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.BankCardList;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class BankCardListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both request codes are checked in onActivityResult, and only results returned with RESULT_OK
     * act on them.
     */
    private static final int REQUEST_CODE_ADD_CARD = 17;
    private static final int REQUEST_CODE_PAY = 18;

    private RecyclerView mRecyclerView;
    private BankCardAdapter mAdapter;

    /**
     * Backing list shared with the adapter. It is created in initData before the adapter is
     * attached, and the adapter reads only from this object, so updates go through clear, addAll
     * and remove on its list rather than replacing it.
     */
    private BankCardList mBankCardList;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_bank_card_list);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.bankCardListActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.bankCardListActivity_tv_withdrawRecord).setOnClickListener(this);

        mRecyclerView = findViewById(R.id.bankCardListActivity_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {
        mBankCardList = new BankCardList();
        mAdapter = new BankCardAdapter();
        mRecyclerView.setAdapter(mAdapter);
        loadData();
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    /**
     * Only the withdraw-record view registers this listener, so every click opens
     * WithdrawListActivity without checking the view id.
     */
    @Override
    public void onClick(View v) {
        ActivitySwitcher.startActivity(this, WithdrawListActivity.class, null, true);
    }

    private void loadData() {
        Parameter parameter = new Parameter();

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();

                Gson gson = new GsonBuilder().create();
                BankCardList list = gson.fromJson(result, BankCardList.class);

                // The local list is replaced only when the response has at least one card; a null
                // result or an empty list leaves the current items as they were.
                if (list != null && list.getList().size() > 0) {
                    mBankCardList.getList().clear();
                    mBankCardList.getList().addAll(list.getList());
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_CODE_PAY, the paid flag is set locally and the add screen is opened with
        // REQUEST_CODE_ADD_CARD, so its RESULT_OK comes back through the first branch and reloads
        // the list.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_CARD) loadData();
            else if (requestCode == REQUEST_CODE_PAY) {
                ClientApplication.getInstance().getUserInfo().setIsAddBankCardPaied(1);
                ActivitySwitcher.startActivityForResult(this, AddBankCardActivity.class, REQUEST_CODE_ADD_CARD, null, true);
            }
        }
    }


    private class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        /**
         * The two row types never mix: with any cards, every row is TYPE_CARD; with none, the
         * adapter reports a single TYPE_ADD row.
         */
        private static final int TYPE_ADD = 2;
        private static final int TYPE_CARD = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == TYPE_CARD) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bank_card, parent, false);
                viewHolder = new ViewHolderCard(v);
            } else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_bank_card, parent, false);
                viewHolder = new ViewHolderAdd(v);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == TYPE_CARD) {
                ((ViewHolderCard) holder).name.setText(mBankCardList.getList().get(position).getBankName());
                ((ViewHolderCard) holder).number.setText(mBankCardList.getList().get(position).getCardNum());
                ((ViewHolderCard) holder).type.setText(mBankCardList.getList().get(position).getTypeName());
            }
        }

        @Override
        public int getItemCount() {
            // For example, 0 cards gives a count of 1 (the add row), and 3 cards gives 3.
            return mBankCardList.getList().size() > 0 ? mBankCardList.getList().size() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            return mBankCardList.getList().size() > 0 ? TYPE_CARD : TYPE_ADD;
        }


        public class ViewHolderCard extends RecyclerView.ViewHolder {

            private AppCompatTextView name;
            private AppCompatTextView type;
            private AppCompatTextView number;

            public ViewHolderCard(View itemView) {
                super(itemView);

                name = itemView.findViewById(R.id.itemBankCard_tv_name);
                type = itemView.findViewById(R.id.itemBankCard_tv_type);
                number = itemView.findViewById(R.id.itemBankCard_tv_number);

                // The confirmation callback reads getAdapterPosition() when the user confirms, not
                // at the long press. Returning false leaves the long click unconsumed.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        uiHandler.showBottomConfirmDialog("解除绑定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                removeBankCard(getAdapterPosition());
                            }
                        }, null);
                        return false;
                    }
                });

            }
        }


        public class ViewHolderAdd extends RecyclerView.ViewHolder {

            public ViewHolderAdd(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A value of 1 opens the add screen directly. Any other value first
                        // launches PaymentActivity with orderType ORDER_BANK_CARD, and
                        // onActivityResult continues after a RESULT_OK.
                        if (ClientApplication.getInstance().getUserInfo().getIsAddBankCardPaied() == 1) {
                            ActivitySwitcher.startActivityForResult(BankCardListActivity.this, AddBankCardActivity3.class, REQUEST_CODE_ADD_CARD, null, true);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("orderType", PaymentActivity.ORDER_BANK_CARD);
                            ActivitySwitcher.startActivityForResult(BankCardListActivity.this, PaymentActivity.class, REQUEST_CODE_PAY, bundle, true);
                        }
                    }
                });
            }
        }
    }

    /**
     * The card id is read at index before the request. On success, the same index is removed
     * locally, so removing the last card makes getItemCount return 1 and the add row appears.
     */
    private void removeBankCard(int index) {
        Map<String, String> map = new HashMap<>();
        map.put("bank_id", mBankCardList.getList().get(index).getId());

        Parameter parameter = new Parameter();
        parameter.setData(map);

        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_REMOVE_BANK_CARD, parameter, new NetworkCallBack() {
            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在删除...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                mBankCardList.getList().remove(index);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true, false);
            }
        });
    }

}
