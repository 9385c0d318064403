/*
 * Wraps one Activity so a screen can show toasts, progress and bottom-sheet dialogs, turn a
 * Toolbar into its support action bar, and build list dividers from one object. Every dialog call
 * is forwarded to a DialogUtil built in the constructor around the same activity. The toolbar
 * methods cast the activity to AppCompatActivity, so they need an AppCompatActivity whose layout
 * holds the given toolbar id.
 */
package com.galmetra.qmsd.common.ui.base;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galmetra.qmsd.common.ui.callback.ListSingleChoiceCallback;
import com.galmetra.qmsd.common.utils.SystemUtil;
import com.galmetra.qmsd.common.widget.DividerItemDecoration;

import java.util.List;

public class ActivityUIHandler {

    /**
     * Context for toasts, view lookup and drawables; the same instance is handed to DialogUtil.
     */
    private Activity activity;
    /**
     * One DialogUtil per handler, so the progress dialog opened by showProgressDialog is the same
     * one dismissProgressDialog closes.
     */
    private DialogUtil dialogUtil;

    public ActivityUIHandler(Activity context) {
        activity = context;
        dialogUtil = new DialogUtil(activity);
    }

    /**
     * 弹出Toast消息
     *
     * @param message
     */
    public void showToast(@NonNull String message) {
        // Shown with the short duration and without the finishing check that the dialog methods
        // apply.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出加载框
     *
     * @param message 消息
     */
    public void showProgressDialog(String message,boolean cancelable) {
        // DialogUtil skips the call while the activity is finishing, and it dismisses a progress
        // dialog that is already showing before it opens the new one.
        dialogUtil.showProgressDialog(message,cancelable);
    }

    /**
     * 关闭加载框
     */
    public void dismissProgressDialog() {
        // Only a dialog that is currently showing is dismissed, so repeated calls do nothing.
        dialogUtil.dismissProgressDialog();
    }

    /**
     * 设置通用ToolBar
     */
    public Toolbar setupCommonToolbarWithHomeIcon(@IdRes int toolbarId, String title, View.OnClickListener clickListener) {
        Toolbar toolbar = activity.findViewById(toolbarId);
        // From API 19 the top padding is replaced by the status bar height, and left, right and
        // bottom padding are kept; setPadding replaces the value rather than adding to it, so a
        // second call leaves the same padding.
        if (Build.VERSION.SDK_INT >= 19) {// 沉浸式导航
            toolbar.setPadding(toolbar.getPaddingLeft(), SystemUtil.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A null or empty title hides the title area instead of showing an empty string; otherwise
        // the title is shown and set.
        if (TextUtils.isEmpty(title)) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        }
        // Set after setSupportActionBar, so the given listener is the one left on the navigation
        // icon once the action bar is installed.
        toolbar.setNavigationOnClickListener(clickListener);
        return toolbar;
    }

    /**
     * 设置通用Toolbar（没有HomeIcon）
     *
     * @param toolbarId
     * @param title
     * @return
     */
    public Toolbar setupCommonToolbarWithoutHomeIcon(@IdRes int toolbarId, String title) {
        // Same setup as the home-icon variant, except that the up arrow is off and no navigation
        // listener is set.
        Toolbar toolbar = activity.findViewById(toolbarId);
        if (Build.VERSION.SDK_INT >= 19) {// 沉浸式导航
            toolbar.setPadding(toolbar.getPaddingLeft(), SystemUtil.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        if (TextUtils.isEmpty(title)) {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            ((AppCompatActivity) activity).getSupportActionBar().setDisplayShowTitleEnabled(true);
            ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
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
        // DialogUtil substitutes default labels when either text is null or empty.
        dialogUtil.showBottomConfirmDialog(confirmText, cancelText, confirmClickListener, cancelClickListener);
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
        // Either listener may be null; the sheet still closes when that item is tapped.
        dialogUtil.showBottomTwoItemsSelectorDialog(itemText1,itemText2,item1ClickListener,item2ClickListener);

    }

    /**
     * 底部弹出框，选择一项
     *
     * @param data            数据集合
     * @param callback        响应事件的回调
     */
    public void showListSingleSelectDialog(List<?> data, ListSingleChoiceCallback callback) {
        // Each element is shown through its toString(), and the callback receives the selected
        // element itself, not its index.
        dialogUtil.showListSingleChoiceDialog(data,callback);
    }

    /**
     * 获取使用指定图片的分割线
     *
     * @param resId 分割线图片资源
     * @return
     */
    public DividerItemDecoration getDividerItemDecoration(int resId) {
        // A new vertical divider is built on every call, with the drawable resolved against the
        // activity's theme; nothing is cached.
        return new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL, ContextCompat.getDrawable(activity, resId));
    }
}
