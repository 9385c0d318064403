/*
 * Routes screen launches through a sign-in check. Each method builds an explicit Intent, and when
 * the caller asks for sign-in but the application holds no user info, it opens SignActivity
 * instead of the target. In that case the target's class name, its Bundle and a mode constant
 * travel as extras to the sign screen. Otherwise the Bundle's entries go straight onto the
 * target's Intent. Variants differ by launcher (Context, Activity or Fragment), by whether a
 * result is awaited, and by task flags, and all share the private isSign check without keeping
 * state.
 */
package com.galmetra.qmsd.function.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

public class ActivitySwitcher {

    /**
     * Plain launch with no result expected. Android requires FLAG_ACTIVITY_NEW_TASK when starting
     * from a non-Activity Context, so callers without an Activity use startActivityInNewTask
     * instead.
     */
    public static void startActivity(Context source, Class<?> cls, Bundle bundle, boolean needSign) {
        if (needSign && !isSign()) {
            Intent it = new Intent();
            it.setClass(source, SignActivity.class);
            // The Bundle is nested whole under one key rather than merged, so the target's data
            // stays apart from the sign screen's own extras such as mode.
            it.putExtra("targetActivityData", bundle);
            it.putExtra("targetActivityName", cls.getName());
            it.putExtra("mode", SignActivity.MODE_NORMAL);
            source.startActivity(it);
        } else {
            Intent it = new Intent();
            it.setClass(source, cls);
            if (bundle != null) {
                // putExtras merges the Bundle's entries into the Intent's top-level extras, so the
                // target reads them under their own keys.
                it.putExtras(bundle);
            }
            source.startActivity(it);
        }
    }

    public static void startActivityInNewTask(Context source, Class<?> cls, Bundle bundle, boolean needSign) {
        if (needSign && !isSign()) {
            Intent it = new Intent();
            it.setClass(source, SignActivity.class);
            it.putExtra("targetActivityData", bundle);
            it.putExtra("targetActivityName", cls.getName());
            it.putExtra("mode", SignActivity.MODE_NORMAL);
            // NEW_TASK lets a non-Activity Context start the sign screen; newTask=1 passes the
            // same request on to SignActivity for the target.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("newTask", 1);
            source.startActivity(it);
        } else {
            Intent it = new Intent();
            // The flag is set on the direct path as well, so a caller holding only an application
            // or service Context can still open the target.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setClass(source, cls);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            source.startActivity(it);
        }
    }

    /**
     * 跳转界面，此界面将在result中返回
     *
     * @param source
     * @param cls
     * @param requestCode
     */
    public static void startActivityForResult(Activity source, Class<?> cls, int requestCode, Bundle bundle, boolean needSign) {
        //如果需要登录，且用户没登录跳登录去
        if (needSign && !isSign()) {
            Intent it = new Intent();
            it.setClass(source, SignActivity.class);
            it.putExtra("targetActivityData", bundle);
            it.putExtra("targetActivityName", cls.getName());
            // requestCode is sent both as an extra and as the launch code, so whatever the sign
            // screen returns reaches source under the same code the target would have used.
            it.putExtra("requestCode", requestCode);
            //跳转模式：登录后跳转到目标界面
            it.putExtra("mode", SignActivity.MODE_OTHER_ACTIVITY_RESULT);
            source.startActivityForResult(it, requestCode);
        } else {
            Intent it = new Intent();
            it.setClass(source, cls);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            source.startActivityForResult(it, requestCode);
        }
    }

    /**
     * 跳转界面，此界面将在result中返回
     *
     * @param source
     * @param cls
     * @param requestCode
     */
    public static void startActivityForResult(Fragment source, Class<?> cls, int requestCode, Bundle bundle, boolean needSign) {
        //如果需要登录，且用户没登录跳登录去
        if (needSign && !isSign()) {
            Intent it = new Intent();
            // The host Activity serves only as the Context, while the launch goes through the
            // Fragment so onActivityResult is delivered to the Fragment.
            it.setClass(source.getActivity(), SignActivity.class);
            it.putExtra("targetActivityData", bundle);
            it.putExtra("targetActivityName", cls.getName());
            it.putExtra("requestCode", requestCode);
            //跳转模式：登录后跳转到目标界面
            it.putExtra("mode", SignActivity.MODE_OTHER_ACTIVITY_RESULT);
            source.startActivityForResult(it, requestCode);
        } else {
            Intent it = new Intent();
            it.setClass(source.getActivity(), cls);
            if (bundle != null) {
                it.putExtras(bundle);
            }
            source.startActivityForResult(it, requestCode);
        }
    }

    /**
     * 如果没有登录，则跳登录界面
     *
     * @param source
     * @param requestCode 请求码
     */
    public static boolean startActivityForSignInResult(Activity source, int requestCode) {
        // Returns true when the sign screen was opened and a result should be awaited; false means
        // user info is already held and nothing was launched.
        if (!isSign()) {
            Intent it = new Intent();
            it.setClass(source, SignActivity.class);
            it.putExtra("requestCode", requestCode);
            //跳转模式：只跳登录界面
            it.putExtra("mode", SignActivity.MODE_LOGIN_RESULT);
            source.startActivityForResult(it, requestCode);
            return true;
        }
        return false;
    }

    /**
     * 如果没有登录，则跳登录界面
     *
     * @param source
     * @param requestCode 请求码
     */
    public static void startActivityForSignInResult(Fragment source, int requestCode) {
        // Unlike the Activity overload this returns nothing, so the caller cannot tell whether the
        // screen opened.
        if (!isSign()) {
            Intent it = new Intent();
            it.setClass(source.getActivity(), SignActivity.class);
            it.putExtra("requestCode", requestCode);
            //跳转模式：只跳登录界面
            it.putExtra("mode", SignActivity.MODE_LOGIN_RESULT);
            source.startActivityForResult(it, requestCode);
        }
    }

    public static void startActivityForSignUpResult(Activity source, int requestCode) {
        if (!isSign()) {
            Intent it = new Intent();
            it.setClass(source, SignActivity.class);
            it.putExtra("requestCode", requestCode);
            //跳转模式：只跳注册界面
            it.putExtra("mode", SignActivity.MODE_LOGIN_RESULT);
            // The only difference from the sign-in launch is isSignIn=false; the mode is the same
            // and no target class or Bundle is sent.
            it.putExtra("isSignIn", false);
            source.startActivityForResult(it, requestCode);
        }
    }

    public static void startActivityForSignUpResult(Fragment source, int requestCode) {
        if (!isSign()) {
            Intent it = new Intent();
            it.setClass(source.getActivity(), SignActivity.class);
            it.putExtra("requestCode", requestCode);
            //跳转模式：只跳注册界面
            it.putExtra("mode", SignActivity.MODE_LOGIN_RESULT);
            it.putExtra("isSignIn", false);
            source.startActivityForResult(it, requestCode);
        }
    }

    /**
     * 跳转到登录界面，并且以新任务栈的形式打开
     *
     * @param source
     * @param cla
     */
    public static void startActivityOnSessionOut(Activity source, Class<?> cla, Bundle bundle) {
        // No isSign check here, so the sign screen opens even while user info is still held.
        Intent it = new Intent();
        it.setClass(source, SignActivity.class);
        it.putExtra("targetActivityData", bundle);
        it.putExtra("targetActivityName", cla.getName());
        it.putExtra("mode", SignActivity.MODE_NORMAL);
        // setFlags replaces any earlier flags; CLEAR_TASK with NEW_TASK finishes the task's
        // activities first, so the sign screen becomes its root and Back cannot return to screens
        // opened before.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        source.startActivity(it);
    }

    private static boolean isSign() {
        // Signed in means only that the application holds a non-null user info object.
        return ClientApplication.getInstance().getUserInfo() != null;
    }

}
