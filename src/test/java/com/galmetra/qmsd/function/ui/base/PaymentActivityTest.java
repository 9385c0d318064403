/*
 * Drives PaymentActivity through Robolectric as a repayment reaches it, and checks what each
 * payment channel does to the screen and to the first installment of a loan held by the shared
 * StandInServer. Each test signs in a new user who has a 2000 loan. It then walks
 * PayBackInfoActivity and PayBackActivity by hand to obtain the payment intent and builds
 * PaymentActivity from it, because Robolectric only records the activities an app starts. Answers
 * come back by feeding recorded results to receiveResult or, for WeChat, by sending a pay response
 * through the SDK to WXPayEntryActivity. The installment's deduct_status and status show what the
 * server noted.
 */
package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.loan.PayBackActivity;
import com.galmetra.qmsd.function.ui.loan.PayBackInfoActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.yiji.superpayment.SuperPaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.Loan;
import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;
import top.talnerio.wallet.wxapi.WXPayEntryActivity;

/** PaymentActivity as the repayment opens it when the balance does not cover the item. */
@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    private User user;
    /**
     * The first installment of the loan borrowed in setUp; the tests read its fields right after
     * the app's requests to see what the server recorded.
     */
    private Loan.Item item;

    @Before
    public void setUp() {
        StandInServer.shared();
        user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        // Borrows 2000 on product "1" for this user and keeps only its first installment.
        item = Jobs.borrow(user, "1", 2000).items.get(0);
    }

    private PaymentActivity openPayment() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PayBackInfoActivity.class).putExtra("operationType", 1);
        PayBackInfoActivity info = Robolectric.buildActivity(PayBackInfoActivity.class, open).setup().get();
        Jobs.until(() -> info.findViewById(R.id.paybackInfoActivity_btn_payback).getVisibility() == View.VISIBLE);
        info.findViewById(R.id.paybackInfoActivity_btn_payback).performClick();
        // Robolectric only records an intent started for result, so each next screen is built from
        // the recorded intent by hand; the same is done for PaymentActivity below.
        PayBackActivity payBack = Robolectric.buildActivity(PayBackActivity.class,
                shadowOf(info).getNextStartedActivityForResult().intent).setup().get();
        payBack.findViewById(R.id.paybackActivity_btn_submit).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(payBack).getNextStartedActivityForResult();
        // The payment screen must have been opened for a repayment order before it is built.
        assertEquals(PaymentActivity.ORDER_PAYBACK, pay.intent.getIntExtra("orderType", 0));
        return Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
    }

    /**
     * Checking the radio button fires the group's listener just as a tap would, so the chosen
     * channel is set before the submit click.
     */
    private static void pay(PaymentActivity payment, int typeId) {
        ((RadioGroup) payment.findViewById(R.id.paymentActivity_rg_paymentType)).check(typeId);
        payment.findViewById(R.id.paymentActivity_btn_submit).performClick();
    }

    @Test
    public void withholdingRecordsTheDeductionInProgress() {
        PaymentActivity payment = openPayment();
        // withholding is the repayment's default
        payment.findViewById(R.id.paymentActivity_btn_submit).performClick();
        // The screen finishes on its own once the withholding request has been answered.
        Jobs.until(payment::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        // deduct_status 1 with status still 0 means a deduction was recorded as in progress while
        // the installment itself is not marked paid.
        assertEquals(1, item.deduct_status);
        assertEquals(0, item.status);
    }

    @Test
    public void quickPayAlipayAndSecurePayAnswerUnpaid() {
        PaymentActivity payment = openPayment();
        pay(payment, R.id.paymentActivity_rb_paymentTypeBank);
        Jobs.until(() -> shadowOf(payment).peekNextStartedActivityForResult() != null);
        // The bank option starts SuperPaymentActivity for result; building that plugin and handing
        // its own result code and data back to the payment screen replays the plugin's answer.
        ShadowActivity.IntentForResult bank = shadowOf(payment).getNextStartedActivityForResult();
        SuperPaymentActivity plugin = Robolectric.buildActivity(SuperPaymentActivity.class, bank.intent).setup().get();
        shadowOf(payment).receiveResult(bank.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        for (int type : new int[]{R.id.paymentActivity_rb_paymentTypeAliPay, R.id.paymentActivity_rb_paymentTypeLianLianPay}) {
            // Reset before each channel, so the wait below only sees a toast from this channel and
            // not the one left by the previous pass.
            ShadowToast.reset();
            pay(payment, type);
            Jobs.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of the three channels finishes the screen or changes the installment.
        assertFalse(payment.isFinishing());
        assertEquals(0, item.deduct_status);
        assertEquals(0, item.status);
    }

    @Test
    public void weChatIsNotInstalledAndItsAnswerComesBackByBroadcast() {
        PaymentActivity payment = openPayment();
        pay(payment, R.id.paymentActivity_rb_paymentTypeWechatPay);
        // the SDK had the server's prepay fields and found no WeChat to hand them to
        Jobs.until(() -> ShadowLog.getLogsForTag("PaymentActivity").stream().anyMatch(log -> "微信支付调起结果:false".equals(log.msg)));
        assertFalse(payment.isFinishing());

        // An error code of -1 only brings a failure toast and leaves the screen open; a code of 0
        // then closes it with RESULT_OK.
        weChatAnswers(-1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        weChatAnswers(0);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
    }

    /** WeChat's answer to the app's pay request, sent to its WXPayEntryActivity as WeChat sends it. */
    private static void weChatAnswers(int errCode) {
        // The response is written into a bundle the way the SDK delivers it, given the token key
        // the SDK expects, and addressed to this app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // send returns true once it has started the target activity; Robolectric records that
        // start, so the entry screen is built from the recorded intent.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        // The entry screen finishes right after handling the response.
        assertTrue(entry.isFinishing());
        // Idling the main looper runs what the entry screen posted, so the payment screen has
        // reacted before the caller's asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
