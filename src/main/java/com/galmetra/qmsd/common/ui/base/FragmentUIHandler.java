/*
 * The Fragment counterpart of ActivityUIHandler: it shows toasts, progress and bottom-sheet
 * dialogs, and makes a toolbar from the fragment's view the host activity's support action bar.
 * Dialog calls go to a DialogUtil built around the fragment, so they are skipped while the
 * fragment is being removed and use whichever activity hosts it at call time. The toolbar methods
 * take the root view to find the toolbar and need the fragment to be attached to an
 * AppCompatActivity.
 */
package com.galmetra.qmsd.common.ui.base;

import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galmetra.qmsd.common.ui.callback.ListSingleChoiceCallback;
import com.galmetra.qmsd.common.utils.SystemUtil;

import java.util.List;

/**
 * 与Fragment交互的通用接口以及实现
 */
public class FragmentUIHandler {

    /**
     * Only the fragment is kept, so the host activity is looked up again on each call rather than
     * stored.
     */
    private Fragment fragment;
    /**
     * One DialogUtil per handler, shared by the progress show and dismiss calls so both work on
     * the same dialog.
     */
    private DialogUtil dialogUtil;
    public FragmentUIHandler(Fragment context) {
        this.fragment = context;
        dialogUtil=new DialogUtil(fragment);
    }

    /**
     * 弹出Toast消息
     * @param message
     */
    public void showToast(@NonNull String message) {
        // The toast uses the fragment's current activity, so none shows while the fragment is
        // detached.
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 弹出加载框
     *
     * @param message 消息
     */
    public void showProgressDialog(String message,boolean cancelable) {
        // Skipped while the fragment is being removed; a progress dialog already showing is
        // dismissed before the new one opens.
        dialogUtil.showProgressDialog(message,cancelable);
    }

    /**
     * 关闭加载框
     */
    public void dismissProgressDialog() {
        // Closes only a dialog that is currently showing, so a second call does nothing.
        dialogUtil.dismissProgressDialog();
    }

    /**
     * 设置通用ToolBar
     */
    public Toolbar setupCommonToolbarWithHomeIcon(View view,@IdRes int toolbarId,String title,View.OnClickListener clickListener) {
        // The toolbar is looked up in the view that is passed in, such as the root just inflated
        // in onCreateView, because the fragment's own getView() is not yet set at that point.
        Toolbar toolbar = view.findViewById(toolbarId);
        // From API 19 the top padding becomes the status bar height, and the other three sides
        // keep their padding.
        if (Build.VERSION.SDK_INT >= 19) {// 沉浸式导航
            toolbar.setPadding(toolbar.getPaddingLeft(), SystemUtil.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        ((AppCompatActivity)fragment.getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)fragment.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null or empty title hides the title area; otherwise the title is shown and set.
        if(TextUtils.isEmpty(title)){
            ((AppCompatActivity)fragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }else{
            ((AppCompatActivity)fragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity)fragment.getActivity()).getSupportActionBar().setTitle(title);
        }
        // Set after setSupportActionBar, so the given listener is the one left on the navigation
        // icon.
        toolbar.setNavigationOnClickListener(clickListener);
        return toolbar;
    }

    /**
     * 设置通用Toolbar（没有HomeIcon）
     * @param toolbarId
     * @param title
     * @return
     */
    public Toolbar setupCommonToolbarWithoutHomeIcon(View view,@IdRes int toolbarId,String title) {
        // Same steps as the home-icon variant, with the up arrow off and no navigation listener.
        Toolbar toolbar = view.findViewById(toolbarId);
        if (Build.VERSION.SDK_INT >= 19) {// 沉浸式导航
            toolbar.setPadding(toolbar.getPaddingLeft(), SystemUtil.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        ((AppCompatActivity) fragment.getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if(TextUtils.isEmpty(title)){
            ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }else{
            ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) fragment.getActivity()).getSupportActionBar().setTitle(title);
        }
        return toolbar;
    }

    /**
     * 弹出底部确认弹出框
     *
     * @param confirmText          确认按钮文字（可选）
     * @param cancelText           取消按钮文字（可选）
     * @param confirmClickListener 确认点击事件
     * @param cancelClickListener  取消点击事件
     */
    public void showBottomConfirmDialog(String confirmText, String cancelText, View.OnClickListener confirmClickListener, View.OnClickListener cancelClickListener) {
        // DialogUtil substitutes default labels for null or empty texts, and it calls
        // confirmClickListener without a null check.
        dialogUtil.showBottomConfirmDialog(confirmText,cancelText,confirmClickListener,cancelClickListener);
    }

    /**
     * 显示底部弹出框，有两个选项
     *
     * @param itemText1            选项1文字
     * @param itemText2            选项2文字
     * @param item1ClickListener   选项1 点击响应事件 （可选）
     * @param item2ClickListener   选项2 点击响应事件 （可选）
     */
    public void showBottomTwoItemsSelectorDialog(@NonNull String itemText1, @NonNull String itemText2, View.OnClickListener item1ClickListener, View.OnClickListener item2ClickListener) {
        // Either item listener may be null; tapping that item then only closes the sheet.
        dialogUtil.showBottomTwoItemsSelectorDialog(itemText1,itemText2,item1ClickListener,item2ClickListener);
    }

    /**
     * 底部弹出框，选择一项
     *
     * @param data     数据集合
     * @param callback 响应事件的回调
     */
    public void showListSingleChoiceDialog(List<Object> data, ListSingleChoiceCallback callback) {
        // This method takes List<Object>, narrower than DialogUtil's List<?>, so a typed list such
        // as List<String> is not accepted here.
        dialogUtil.showListSingleChoiceDialog(data,callback);
    }
}
