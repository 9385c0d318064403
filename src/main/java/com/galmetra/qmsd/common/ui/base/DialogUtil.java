/*
 * Shows a progress dialog and three kinds of bottom-sheet dialog for an Activity or a support
 * Fragment, whichever the constructor received. Each show method first returns without doing
 * anything if the activity is finishing or the fragment is being removed. It then builds the
 * dialog with getContext(), which resolves to the fragment's current activity. The bottom sheets
 * share one setup: inflate a layout, wire clicks that dismiss the sheet before calling back, make
 * the container transparent and open it fully expanded. Only the progress dialog is kept in a
 * field, so an instance holds at most one.
 */
package com.galmetra.qmsd.common.ui.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmetra.qmsd.common.ui.callback.ListSingleChoiceCallback;

import java.util.List;

import top.talnerio.wallet.R;

public class DialogUtil {

    /**
     * Selects which of activity and fragment is used; only that one is set, and the other stays
     * null.
     */
    private boolean isFragment = false;
    private Activity activity;
    private Fragment fragment;
    /**
     * The dialog opened by the latest showProgressDialog call; it is replaced on each show and
     * keeps its reference after being dismissed.
     */
    private ProgressDialog progressDialog;

    public DialogUtil(Activity context) {
        activity = context;
        isFragment = false;
    }

    public DialogUtil(Fragment context) {
        fragment = context;
        isFragment = true;
    }

    /**
     * In fragment mode this is looked up on every call, so it is null while the fragment is not
     * attached to an activity.
     */
    private Context getContext() {
        return isFragment ? fragment.getActivity() : activity;
    }

    /**
     * 弹出加载框
     *
     * @param message 消息
     */
    public void showProgressDialog(String message, boolean cancelable) {
        // Because && binds tighter than ||, this reads as (activity mode and finishing) or
        // (fragment mode and being removed).
        if (!isFragment && activity.isFinishing()
                || (isFragment && fragment.isRemoving())) {
            return;
        }
        // Dismissing the previous dialog first keeps only one progress dialog on screen; otherwise
        // the old one would stay up with no reference left to close it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Empty title, indeterminate progress; cancelable controls the back key here and
        // touch-outside on the next line.
        progressDialog = ProgressDialog.show(getContext(), "", message, false, cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * 关闭加载框
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 弹出底部确认弹出框
     *
     * @param confirmText          确认按钮文字（可选）
     * @param cancelText           取消按钮文字（可选）
     * @param confirmClickListener 确认点击事件
     * @param cancelClickListener  取消点击事件
     */
    public void showBottomConfirmDialog(String confirmText, String cancelText, final View.OnClickListener confirmClickListener, final View.OnClickListener cancelClickListener) {
        if (!isFragment && activity.isFinishing()
                || (isFragment && fragment.isRemoving())) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_confirm, null);
        AppCompatTextView confirm = view.findViewById(R.id.bottomConfirmDialog_btn_confirm);
        // A null or empty text falls back to the default labels "确定" and "取消".
        confirm.setText(TextUtils.isEmpty(confirmText) ? "确定" : confirmText);
        AppCompatTextView cancel = view.findViewById(R.id.bottomConfirmDialog_btn_cancel);
        cancel.setText(TextUtils.isEmpty(cancelText) ? "取消" : cancelText);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both buttons share one listener and are told apart by view id;
                // confirmClickListener is called without a null check, so callers must supply one.
                switch (view.getId()) {
                    case R.id.bottomConfirmDialog_btn_confirm:
                        dialog.dismiss();
                        confirmClickListener.onClick(view);
                        break;
                    case R.id.bottomConfirmDialog_btn_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        confirm.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        // setContentView puts the view inside the sheet's container, so view.getParent() exists
        // only after this call; that container's background is then cleared so the layout's own
        // background shows.
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        dialog.setCanceledOnTouchOutside(true);
        // Opens the sheet fully expanded straight away instead of at the collapsed peek height.
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * 显示底部弹出框，有两个选项
     *
     * @param itemText1          选项1文字
     * @param itemText2          选项2文字
     * @param item1ClickListener 选项1 点击响应事件 （可选）
     * @param item2ClickListener 选项2 点击响应事件 （可选）
     */
    public void showBottomTwoItemsSelectorDialog(@NonNull String itemText1, @NonNull String itemText2, final View.OnClickListener item1ClickListener, final View.OnClickListener item2ClickListener) {
        if (!isFragment && activity.isFinishing()
                || (isFragment && fragment.isRemoving())) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_selector_with_two_item, null);
        AppCompatTextView item1 = view.findViewById(R.id.bottomSelectorDialogWithTwoItems_btn_item1);
        // Both item texts are used as given, with no fallback label, which is why they are marked
        // @NonNull.
        item1.setText(itemText1);
        AppCompatTextView item2 = view.findViewById(R.id.bottomSelectorDialogWithTwoItems_btn_item2);
        item2.setText(itemText2);
        AppCompatTextView cancel = view.findViewById(R.id.bottomSelectorDialogWithTwoItems_btn_cancel);
        cancel.setText("取消");
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bottomSelectorDialogWithTwoItems_btn_item1:
                        dialog.dismiss();
                        // The item listeners are optional: if one is null, tapping that item only
                        // closes the sheet.
                        if (item1ClickListener != null) {
                            item1ClickListener.onClick(view);
                        }
                        break;
                    case R.id.bottomSelectorDialogWithTwoItems_btn_item2:
                        dialog.dismiss();
                        if (item2ClickListener != null) {
                            item2ClickListener.onClick(view);
                        }
                        break;
                    case R.id.bottomSelectorDialogWithTwoItems_btn_cancel:
                        dialog.dismiss();
                        break;
                }
            }
        };
        item1.setOnClickListener(clickListener);
        item2.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        dialog.setCanceledOnTouchOutside(true);
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

    /**
     * 底部弹出框，选择一项
     *
     * @param data     数据集合
     * @param callback 响应事件的回调
     */
    public void showListSingleChoiceDialog(final List<?> data, final ListSingleChoiceCallback callback) {
        // The same finishing or removing guard as the other show methods, written with explicit
        // parentheses.
        if ((!isFragment && activity.isFinishing()) || (isFragment && fragment.isRemoving())) return;
        final BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_single_choice, null);
        RecyclerView recyclerView = view.findViewById(R.id.bottomListSingleChoiceDialog_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The anonymous adapter reads straight from data, so the list should stay unchanged while
        // the sheet is open.
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sinlge_choice_list, parent, false);
                return new MyViewHolder(v);
            }

            // Each row shows the element's toString(); the root of the row layout must be an
            // AppCompatTextView for this cast to work.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((AppCompatTextView) holder.itemView).setText(data.get(position).toString());
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            // The click listener is attached once per holder and reads the position at click time
            // through getAdapterPosition, so a recycled holder reports the row it currently shows.
            class MyViewHolder extends RecyclerView.ViewHolder {
                public MyViewHolder(View itemView) {
                    super(itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sheet is dismissed before the callback runs, and the callback
                            // receives the data element, not its position.
                            dialog.dismiss();
                            if (callback != null) {
                                callback.onDataSelected(data.get(MyViewHolder.this.getAdapterPosition()));
                            }
                        }
                    });
                }
            }
        });
        // The cancel row only closes the sheet and does not call the callback.
        AppCompatTextView cancel = view.findViewById(R.id.bottomListSingleChoiceDialog_btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        dialog.setCanceledOnTouchOutside(true);
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
    }

}
