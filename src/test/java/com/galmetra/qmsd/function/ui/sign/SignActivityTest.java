/*
 * Exercises the sign screen's flows: sign-in, sign-up with an image captcha and an SMS code,
 * password reset, and the gate that sends a signed-out user through sign-in before opening a
 * target screen. Tests build activities from the intents other screens started, fill fields with
 * Jobs.type, wait for server answers with Jobs.until, and read codes and users straight from the
 * shared server's store. The mode extra sets what the sign screen does after success: finish with
 * a result, start a target, or start a target for a result and relay its answer. Two tests hold
 * the store's lock so that the server answers only after the screen is destroyed.
 */
package com.galmetra.qmsd.function.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.type;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.CheckBox;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Sign in, sign up, reset password, the sign-in gate. */
@RunWith(RobolectricTestRunner.class)
public class SignActivityTest {

    /**
     * Shared server; its store holds users, captchas, and SMS codes keyed by type and phone.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
    }

    /** The sign screen as the profile tab opens it for a signed-out user (mode 2). */
    private SignActivity openFromProfileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        // The profile fragment attaches asynchronously, so its views stay null until then.
        Jobs.until(() -> main.findViewById(R.id.tabProfileFragment_tv_userName) != null);
        main.findViewById(R.id.tabProfileFragment_tv_userName).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The profile name label must open the sign screen for a result in MODE_LOGIN_RESULT.
        assertEquals(SignActivity.MODE_LOGIN_RESULT, intent.getIntExtra("mode", 0));
        return Robolectric.buildActivity(SignActivity.class, intent).setup().get();
    }

    /**
     * Fills in phone and password and submits; the screen's local checks answer at once, while the
     * server's answer comes later.
     */
    private static void signIn(SignActivity sign, String phone, String password) {
        type(sign, R.id.signInFragment_et_phone, phone);
        type(sign, R.id.signInFragment_et_password, password);
        sign.findViewById(R.id.signInFragment_btn_submit).performClick();
    }

    @Test
    public void signInReturnsTheServersUserAndRemembersTheAccount() {
        User user = Jobs.newUser("pass123");
        SignActivity sign = openFromProfileTab();
        signIn(sign, user.phone, "pass123");
        Jobs.until(sign::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        assertEquals(user.token, ClientApplication.getInstance().getUserInfo().getToken());
        assertEquals(user.phone, AccountsPreference.getPreAccount(sign).getLoginName());
        assertTrue(AccountsPreference.isAutoLogin(sign));
    }

    @Test
    public void signInChecksItsFieldsAndTheServerChecksThePassword() {
        User user = Jobs.newUser("pass123");
        SignActivity sign = openFromProfileTab();
        // An empty phone, a seven-digit phone and an empty password are refused by the screen
        // itself, so each toast is there right after the click, with no wait.
        signIn(sign, "", "pass123");
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        signIn(sign, "1380000", "pass123");
        assertEquals("请输入正确的11位手机号码", ShadowToast.getTextOfLatestToast());
        signIn(sign, user.phone, "");
        assertEquals("用户密码不能为空", ShadowToast.getTextOfLatestToast());

        // Only a well-formed phone with a wrong password reaches the server, whose refusal keeps
        // the screen open and leaves no user cached.
        signIn(sign, user.phone, "wrong");
        Jobs.until(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
        assertNull(ClientApplication.getInstance().getUserInfo());
    }

    private SignActivity openSignUp() {
        // isSignIn false makes the sign screen start on the sign-up form.
        Intent intent = new Intent().putExtra("mode", SignActivity.MODE_LOGIN_RESULT).putExtra("isSignIn", false);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        AppCompatImageView captcha = sign.findViewById(R.id.signUpFragment_iv_imageVfCode);
        // The captcha image loads through Glide; once it is drawn, the captcha the screen shows is
        // in the server's store.
        Jobs.until(() -> captcha.getDrawable() instanceof GlideBitmapDrawable);
        return sign;
    }

    /** The uuid and code of the captcha the server drew last. */
    private Map.Entry<String, String> newestCaptcha() {
        // Holding the store's lock keeps the server from changing the captchas while the loop
        // walks to the final entry; the result is null when none are stored.
        synchronized (server.store) {
            Map.Entry<String, String> last = null;
            for (Map.Entry<String, String> entry : server.store.captchas.entrySet()) {
                last = entry;
            }
            return last;
        }
    }

    private void requestSmsCode(SignActivity sign, String phone, String captcha) {
        type(sign, R.id.signUpFragment_et_phone, phone);
        type(sign, R.id.signUpFragment_et_verificationPic, captcha);
        sign.findViewById(R.id.signUpFragment_tv_getVfCode).performClick();
    }

    /**
     * The password is always pass123, and only the confirmation varies so that a mismatch can be
     * tested; the protocol box is ticked before submitting.
     */
    private static void register(SignActivity sign, String smsCode, String passwordConfirm) {
        type(sign, R.id.signUpFragment_et_verificationCode, smsCode);
        type(sign, R.id.signUpFragment_et_password, "pass123");
        type(sign, R.id.signUpFragment_et_passwordConfirm, passwordConfirm);
        ((CheckBox) sign.findViewById(R.id.signUpFragment_checkBox_protocol)).setChecked(true);
        sign.findViewById(R.id.signUpFragment_btn_submit).performClick();
    }

    @Test
    public void signUpWithCaptchaAndSmsCodeCreatesAndSignsInTheUser() {
        SignActivity sign = openSignUp();
        String phone = Jobs.newPhone();
        requestSmsCode(sign, phone, newestCaptcha().getValue());
        // The get-code view is disabled once the SMS request succeeds, so this wait ensures that a
        // code is stored.
        Jobs.until(() -> !sign.findViewById(R.id.signUpFragment_tv_getVfCode).isEnabled());

        // The code stored under the register type for this phone is the correct one.
        register(sign, server.store.smsCode("register", phone), "pass123");
        Jobs.until(() -> ClientApplication.getInstance().getUserInfo() != null);
        User user = server.store.users.get(phone);
        assertEquals("pass123", user.password);
        assertEquals(user.token, ClientApplication.getInstance().getUserInfo().getToken());
        assertEquals(View.VISIBLE, sign.findViewById(R.id.signUpFragment_ll_successPrompt).getVisibility());
        // Clicking the success prompt ends the screen with RESULT_OK.
        sign.findViewById(R.id.signUpFragment_iv_successPrompt).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void wrongCaptchaSendsNoSmsAndWrongSmsCodeRegistersNoOne() {
        SignActivity sign = openSignUp();
        String phone = Jobs.newPhone();
        Map.Entry<String, String> captcha = newestCaptcha();
        // Picks a code sure to differ from the real one: 1111 if the real code is 0000, otherwise
        // 0000.
        requestSmsCode(sign, phone, captcha.getValue().equals("0000") ? "1111" : "0000");
        Jobs.until(() -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong captcha leaves no SMS code stored for the phone.
        assertNull(server.store.smsCode("register", phone));

        // After a wrong captcha the screen loads a new one; waiting for a different uuid keeps the
        // retry from using the spent captcha.
        Jobs.until(() -> newestCaptcha() != null && !captcha.getKey().equals(newestCaptcha().getKey()));
        requestSmsCode(sign, phone, newestCaptcha().getValue());
        Jobs.until(() -> !sign.findViewById(R.id.signUpFragment_tv_getVfCode).isEnabled());
        register(sign, "x", "pass123");
        Jobs.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.store.users.get(phone));
        assertNull(ClientApplication.getInstance().getUserInfo());

        // A fresh code request gives the mismatch case a valid SMS code, so only the password
        // check can fail.
        requestSmsCode(sign, phone, newestCaptcha().getValue());
        Jobs.until(() -> server.store.smsCode("register", phone) != null);
        register(sign, server.store.smsCode("register", phone), "pass124");
        // The screen catches the mismatch itself, so the toast is set without waiting.
        assertEquals("两次输入的密码不一致，请从新输入", ShadowToast.getTextOfLatestToast());
        // settle lets any pending request finish before the check that nobody was registered.
        Jobs.settle();
        assertNull(server.store.users.get(phone));
    }

    /** Opens the reset form from the sign-in form, gets the SMS code and fills in the new password. */
    private void fillResetForm(SignActivity sign, User user, String password) {
        // The reset link swaps in the reset form, whose views appear only after the fragment
        // transaction runs.
        sign.findViewById(R.id.signInFragment_tv_resetPassword).performClick();
        Jobs.until(() -> sign.findViewById(R.id.forgetPwdFragment_et_phone) != null);
        type(sign, R.id.forgetPwdFragment_et_phone, user.phone);
        sign.findViewById(R.id.forgetPwdFragment_tv_getVfCode).performClick();
        Jobs.until(() -> !sign.findViewById(R.id.forgetPwdFragment_tv_getVfCode).isEnabled());
        // Reset codes are stored under the sms type, the same one the phone change uses.
        type(sign, R.id.forgetPwdFragment_et_verificationCode, server.store.smsCode("sms", user.phone));
        type(sign, R.id.forgetPwdFragment_et_password, password);
        type(sign, R.id.forgetPwdFragment_et_passwordConfirm, password);
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        User user = Jobs.newUser("old123");
        SignActivity sign = openFromProfileTab();
        fillResetForm(sign, user, "new456");
        sign.findViewById(R.id.forgetPwdFragment_btn_submit).performClick();
        Jobs.until(sign::isFinishing);
        assertEquals("new456", user.password);
        // A successful reset also signs the user in with the server's token.
        assertEquals(user.token, ClientApplication.getInstance().getUserInfo().getToken());
    }

    @Test
    public void gateSignsInFirstThenOpensTheTarget() {
        User user = Jobs.newUser("pass123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        Jobs.until(() -> main.findViewById(R.id.tabProfileFragment_tv_card) != null);
        // The card entry needs sign-in, so with no user it starts the sign screen in MODE_NORMAL
        // in place of the card list.
        main.findViewById(R.id.tabProfileFragment_tv_card).performClick();
        Intent gate = shadowOf(main).getNextStartedActivity();
        assertEquals(SignActivity.MODE_NORMAL, gate.getIntExtra("mode", 0));
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, gate).setup().get();
        signIn(sign, user.phone, "pass123");
        Jobs.until(sign::isFinishing);
        Intent target = shadowOf(sign).getNextStartedActivity();
        assertEquals(BankCardListActivity.class.getName(), target.getComponent().getClassName());
        // After sign-in, the target is opened with FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Signs out again and drops the queued intents so that the next start can be read alone.
        ClientApplication.getInstance().setUserInfo(null);
        shadowOf(main).clearNextStartedActivities();
        Bundle bundle = new Bundle();
        bundle.putString("loanId", "7");
        // The final true asks for the sign-in gate; request code 5 and the loanId bundle must
        // survive the detour.
        ActivitySwitcher.startActivityForResult(main, PayBackActivity.class, 5, bundle, true);
        // The gate itself is started for a result with code 5, in MODE_OTHER_ACTIVITY_RESULT.
        ShadowActivity.IntentForResult gateForResult = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignActivity.MODE_OTHER_ACTIVITY_RESULT, gateForResult.intent.getIntExtra("mode", 0));
        assertEquals(5, gateForResult.requestCode);
        SignActivity signForResult = Robolectric.buildActivity(SignActivity.class, gateForResult.intent).setup().get();
        signIn(signForResult, user.phone, "pass123");
        // After sign-in, this mode starts the target for a result instead of finishing.
        Jobs.until(() -> shadowOf(signForResult).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult forResult = shadowOf(signForResult).getNextStartedActivityForResult();
        assertEquals(PayBackActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(5, forResult.requestCode);
        assertEquals("7", forResult.intent.getStringExtra("loanId"));
        // the target's result goes back through the sign screen to the screen that asked for it
        assertFalse(signForResult.isFinishing());
        // Relay: the target's RESULT_OK and its data reach the sign screen, which finishes with
        // that same code and intent for the main screen.
        shadowOf(signForResult).receiveResult(forResult.intent, Activity.RESULT_OK, new Intent().putExtra("paid", true));
        assertTrue(signForResult.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signForResult).getResultCode());
        assertTrue(shadowOf(signForResult).getResultIntent().getBooleanExtra("paid", false));

        // a start from outside a screen, such as a service
        ClientApplication.getInstance().setUserInfo(null);
        // Started from the application context, the gate must carry FLAG_ACTIVITY_NEW_TASK, as
        // Android requires for a start from outside an activity.
        ActivitySwitcher.startActivityInNewTask(main.getApplication(), BankCardListActivity.class, null, true);
        gate = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue((gate.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void recreatedSignScreenKeepsOneFormThatStillSignsIn() {
        User user = Jobs.newUser("pass123");
        // Recreating the screen must not add a second form on top of the restored one; a single
        // fragment afterwards shows it.
        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("mode", SignActivity.MODE_LOGIN_RESULT)).setup();
        controller.recreate();
        SignActivity sign = controller.get();
        assertEquals(1, sign.getSupportFragmentManager().getFragments().size());
        signIn(sign, user.phone, "pass123");
        Jobs.until(sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
    }

    @Test
    public void leavingBeforeTheAnswerComesKeepsTheAppRunning() {
        User user = Jobs.newUser("pass123");
        String token = user.token;
        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("mode", SignActivity.MODE_LOGIN_RESULT)).setup();
        // the server answers only once the screen is gone
        synchronized (server.store) {
            // While this thread holds the store's lock the server cannot complete the sign-in, so
            // the screen is destroyed before the answer arrives.
            signIn(controller.get(), user.phone, "pass123");
            controller.pause().stop().destroy();
        }
        // The server replaces the token when it answers, so a changed token means the late answer
        // has arrived; String.valueOf covers a null token.
        Jobs.until(() -> !String.valueOf(token).equals(user.token));
        Jobs.settle();
        // An answer that arrives after destroy must neither sign the user in nor stop the app.
        assertNull(ClientApplication.getInstance().getUserInfo());

        controller = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("mode", SignActivity.MODE_LOGIN_RESULT)).setup();
        SignActivity sign = controller.get();
        fillResetForm(sign, user, "new456");
        synchronized (server.store) {
            sign.findViewById(R.id.forgetPwdFragment_btn_submit).performClick();
            controller.pause().stop().destroy();
        }
        // The reset still completes on the server, but no user is cached from the late answer.
        Jobs.until(() -> "new456".equals(user.password));
        Jobs.settle();
        assertNull(ClientApplication.getInstance().getUserInfo());
    }
}
