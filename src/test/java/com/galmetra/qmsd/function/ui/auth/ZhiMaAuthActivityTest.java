/*
 * Robolectric tests of ZhiMaAuthActivity's flow: the name and ID form, the hand-off to Alipay with
 * a verify url from the server, and the app link that brings the result back. Helpers set up what
 * lies outside the app. installAlipay registers an app for the alipays scheme, follow reads the
 * server's redirect without following it, and redirect resolves a uri through the app's own intent
 * filters. The tests then check the auth fields the server keeps on the signed-in User.
 */
package com.galmetra.qmsd.function.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.galmetra.qmsd.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** ZhiMa auth: the form, the credit service's entry, and its return checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class ZhiMaAuthActivityTest {

    private User user;

    @Before
    public void setUp() {
        user = Jobs.newUser("pass123");
        Jobs.signIn(user);
    }

    /** The screen as the auth tab opens it. */
    private static ActivityController<ZhiMaAuthActivity> open() {
        // An explicit intent with no data, unlike the one redirect builds.
        return Robolectric.buildActivity(ZhiMaAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ZhiMaAuthActivity.class)).setup();
    }

    private static void submit(ZhiMaAuthActivity activity, String name, String idNumber) {
        ((EditText) activity.findViewById(R.id.zmAuthActivity_et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.zmAuthActivity_et_num)).setText(idNumber);
        activity.findViewById(R.id.zmAuthActivity_btn_submit).performClick();
    }

    /** Alipay installed, as the screen looks it up. */
    private static void installAlipay() {
        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.alipay";
        info.activityInfo.name = "AlipayEntry";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(alipay, info);
    }

    /** Where the verify url sends the browser: the credit service's redirect. */
    private static String follow(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    /** The browser opening the app's address, as the system resolves it. */
    private static Intent redirect(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves the manifest routes the uri to this screen,
        // not just that the test can start it.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(ZhiMaAuthActivity.class.getName(), target.activityInfo.name);
        // Made explicit so the controller can deliver it.
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    private static AlertDialog awaitAlert() {
        // Waits for an AlertDialog in particular; other dialogs shown first don't end the wait.
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void returnFromTheCreditServiceSetsTheZhiMaAuth() throws Exception {
        installAlipay();
        ActivityController<ZhiMaAuthActivity> controller = open();
        ZhiMaAuthActivity activity = controller.get();
        // The lower-case x at the end is checked below: after submit, the field holds it
        // upper-cased.
        submit(activity, "张三", "11010519491231002x");
        Jobs.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("11010519491231002X",
                ((EditText) activity.findViewById(R.id.zmAuthActivity_et_num)).getText().toString());
        Uri started = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("alipays", started.getScheme());
        // The verify url travels in the alipays uri's url query parameter and must point at the
        // server's verify path, with a biz_no starting "ZM".
        String verifyUrl = started.getQueryParameter("url");
        assertTrue(verifyUrl.startsWith(StandInServer.shared().url() + "zhima/verify?biz_no=ZM"));

        // Follows the verify url to its redirect, resolves that to this screen and delivers it
        // with newIntent, as the browser would on return.
        controller.newIntent(redirect(Uri.parse(follow(verifyUrl))));
        Jobs.until(activity::isFinishing);
        // All three auth fields go to 2, and the stored params are cleared once the return checks
        // out.
        assertEquals(2, user.zmAuth);
        assertEquals(2, user.sfzAuth);
        assertEquals(2, user.zmfAuth);
        assertNull(user.zmParams);
    }

    @Test
    public void withoutAlipayTheScreenOffersItsDownload() {
        // No installAlipay here, so the alipays scheme resolves to nothing.
        ZhiMaAuthActivity activity = open().get();
        submit(activity, "张三", "110105194912310021");
        // The positive button of that alert starts the download page.
        awaitAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://m.alipay.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void formChecksAndAForgedReturnLeaveTheAuthUndone() {
        ActivityController<ZhiMaAuthActivity> controller = open();
        ZhiMaAuthActivity activity = controller.get();
        submit(activity, "", "110105194912310021");
        // Each empty field fails at once with its own toast, without a wait.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        submit(activity, "张三", "");
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        submit(activity, "张三", "1101051949");
        // A 10-character ID number fails later, so this waits for the toast; nothing was stored on
        // the server.
        Jobs.until(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user.zmParams);

        submit(activity, "张三", "110105194912310021");
        // A valid form without Alipay shows the alert; the negative button dismisses it, and the
        // forged return below reuses the zmParams the server holds for this user.
        awaitAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Real params with a forged sign, so only the signature check can reject the return.
        controller.newIntent(redirect(Uri.parse("qmsd://zmauth").buildUpon()
                .appendQueryParameter("params", user.zmParams).appendQueryParameter("sign", "forged").build()));
        Jobs.until(() -> "认证结果校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected return leaves the screen open and the auth at 0.
        assertFalse(activity.isFinishing());
        assertEquals(0, user.zmAuth);
    }
}
