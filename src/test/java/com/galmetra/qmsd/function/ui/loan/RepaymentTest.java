package com.galmetra.qmsd.function.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.discovery.DiscoveryDetailActivity;
import com.github.gcacace.signaturepad.views.SignaturePad;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Loan;
import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Repayment schedule, pay back, renew, sign name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RepaymentTest {

    /**
     * Made anew before each test; tests change its balance before signing in, and the server's
     * changes to it (balance after a payment) are asserted afterwards.
     */
    private User user;

    @Before
    public void setUp() {
        StandInServer.shared();
        user = Jobs.newUser("pass123");
    }

    /** The schedule as the loan tab's pay back (1) or renew (2) button opens it, after the answer. */
    private static PayBackInfoActivity openSchedule(int operationType) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PayBackInfoActivity.class).putExtra("operationType", operationType);
        // setup() runs the activity through create, start and resume, which sends the schedule
        // request.
        PayBackInfoActivity info = Robolectric.buildActivity(PayBackInfoActivity.class, open).setup().get();
        RecyclerView list = info.findViewById(R.id.paybackInfoActivity_recyclerView);
        // Rows appear only after the server's answer is bound, so waiting for a first child keeps
        // every later assertion from reading the empty screen.
        Jobs.until(() -> list.getChildCount() > 0);
        return info;
    }

    private static String text(View parent, int id) {
        // The cast fails if the id is not a TextView, and a missing id gives a null pointer error.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searches from the decor view so that any view in the activity's window can be found.
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void scheduleShowsTheLoansSumsPeriodsAndItems() {
        Jobs.signIn(user);
        Loan loan = Jobs.borrow(user, "2", 3000);
        PayBackInfoActivity info = openSchedule(1);

        // 6 periods of 500 and 2.7% of 3000
        assertEquals("3486.0", text(info, R.id.paybackInfoActivity_tv_paybackSum));
        // The header shows the first item's due date after a fixed label.
        assertEquals("还款日 " + loan.items.get(0).date, text(info, R.id.paybackInfoActivity_tv_paybackDateLimit));
        assertEquals("3000", text(info, R.id.paybackInfoActivity_tv_totalSum));
        // Paid periods over all periods; nothing is paid yet.
        assertEquals("0期/6期", text(info, R.id.paybackInfoActivity_tv_paybackOverInfo));
        assertTrue(text(info, R.id.paybackInfoActivity_tv_prompt).endsWith("（0.5% x 借款金额 x 逾期天数），逾期费3000元封顶"));
        RecyclerView list = info.findViewById(R.id.paybackInfoActivity_recyclerView);
        // The adapter count is checked rather than the child count, since RecyclerView only lays
        // out the rows that fit on screen.
        assertEquals(6, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals(loan.items.get(0).date, text(row, R.id.itemPaybackInfo_tv_date));
        // One row is 500 of principal plus 81, which is 2.7% of 3000, so 581; six such rows give
        // the 3486 above.
        assertEquals("581.0", text(row, R.id.itemPaybackInfo_tv_sum));
        assertEquals("待还款", text(row, R.id.itemPaybackInfo_tv_state));
        assertEquals(ContextCompat.getColor(info, R.color.green), ((TextView) row.findViewById(R.id.itemPaybackInfo_tv_state)).getCurrentTextColor());
        // The warning stays hidden while no item is past its due date.
        assertEquals(View.GONE, info.findViewById(R.id.paybackInfoActivity_tv_warning).getVisibility());
        // renewal is for a loan of one period
        assertEquals(View.INVISIBLE, info.findViewById(R.id.paybackInfoActivity_tv_renew).getVisibility());
    }

    @Test
    public void overdueItemIsRedWithItsFeeAndTheWarningAndCanBeRenewed() {
        Jobs.signIn(user);
        Loan.Item item = Jobs.borrow(user, "3", 500).items.get(0);
        // Moves the first item's due date four days into the past on the server's copy, so the
        // schedule counts four overdue days.
        item.date = LocalDate.now().minusDays(4).toString();
        PayBackInfoActivity info = openSchedule(1);

        // 520 and 0.5% of 500 for each of 4 days
        assertEquals("530.0", text(info, R.id.paybackInfoActivity_tv_paybackSum));
        View row = ((RecyclerView) info.findViewById(R.id.paybackInfoActivity_recyclerView)).getChildAt(0);
        assertEquals("已逾期", text(row, R.id.itemPaybackInfo_tv_state));
        assertEquals(ContextCompat.getColor(info, R.color.red), ((TextView) row.findViewById(R.id.itemPaybackInfo_tv_state)).getCurrentTextColor());
        // Unlike the fresh schedule in the test above, an overdue item brings up both the warning
        // and the renew entry.
        assertEquals(View.VISIBLE, info.findViewById(R.id.paybackInfoActivity_tv_warning).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.paybackInfoActivity_tv_renew).getVisibility());
    }

    @Test
    public void deductionInProgressIsShownAndBlocksPayingAgain() {
        Jobs.signIn(user);
        // Marks the first item's deduction as in progress on the server before the schedule loads
        // it.
        Jobs.borrow(user, "2", 3000).items.get(0).deduct_status = 1;
        PayBackInfoActivity info = openSchedule(1);
        View row = ((RecyclerView) info.findViewById(R.id.paybackInfoActivity_recyclerView)).getChildAt(0);
        assertEquals("支付处理中", text(row, R.id.itemPaybackInfo_tv_state));
        assertEquals(ContextCompat.getColor(info, R.color.orange), ((TextView) row.findViewById(R.id.itemPaybackInfo_tv_state)).getCurrentTextColor());

        info.findViewById(R.id.paybackInfoActivity_btn_payback).performClick();
        assertEquals("支出处理中，请稍后查看状态", ShadowToast.getTextOfLatestToast());
        row.performClick();
        // getNextStartedActivity gives null here because tapping the row started nothing.
        assertEquals(null, shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void balanceThatCoversTheItemPaysItOnTheServer() {
        // 1000 covers the 581 item, so the pay-back screen takes it all from the balance and shows
        // 0.0 left to pay.
        user.balance = 1000;
        Jobs.signIn(user);
        Loan loan = Jobs.borrow(user, "2", 3000);
        PayBackInfoActivity info = openSchedule(1);
        info.findViewById(R.id.paybackInfoActivity_btn_payback).performClick();
        // The same intent is passed back to receiveResult below, so that the result matches the
        // request the schedule made.
        Intent open = shadowOf(info).getNextStartedActivity();
        PayBackActivity payBack = Robolectric.buildActivity(PayBackActivity.class, open).setup().get();
        assertEquals("581.0", text(payBack, R.id.paybackActivity_tv_totalSum));
        assertEquals("-581.0", text(payBack, R.id.paybackActivity_tv_deductSum));
        assertEquals("0.0", text(payBack, R.id.paybackActivity_tv_paySum));
        payBack.findViewById(R.id.paybackActivity_btn_submit).performClick();
        // Submitting waits on the server, so the test polls until the screen finishes itself.
        Jobs.until(payBack::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(payBack).getResultCode());
        assertEquals(4, loan.items.get(0).status);
        // 1000 - 581 = 419.
        assertEquals(419, user.balance, 0.001);
        // Robolectric does not deliver results between activities, so the schedule is given
        // RESULT_OK by hand, which makes it reload.
        shadowOf(info).receiveResult(open, Activity.RESULT_OK, null);
        // Also waits for the app's cached user info to show the new balance, so both refreshes
        // have arrived.
        Jobs.until(() -> text(info, R.id.paybackInfoActivity_tv_paybackOverInfo).equals("1期/6期")
                && ClientApplication.getInstance().getUserInfo().getBalance() == 419);
        // 3486 - 581 = 2905.
        assertEquals("2905.0", text(info, R.id.paybackInfoActivity_tv_paybackSum));
        RecyclerView list = info.findViewById(R.id.paybackInfoActivity_recyclerView);
        list.scrollToPosition(5);
        // The row at position 5 has no view holder until the scroll has been laid out.
        Jobs.until(() -> list.findViewHolderForAdapterPosition(5) != null);
        assertEquals("已还清", text(list.findViewHolderForAdapterPosition(5).itemView, R.id.itemPaybackInfo_tv_state));
    }

    /** The user signs on the pad as a finger would. */
    private static void draw(SignaturePad pad) {
        // All events share this down time; each event time is an offset from it.
        long down = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Ten moves, 20 ms apart, each 15 px right and 5 px down from (20, 20), end at (170, 70)
        // at 200 ms, so the pad records one stroke before the up event at 220 ms.
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 5 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, 170, 70, 0));
    }

    @Test
    public void signNameRefusesABlankPadAndReturnsTheSavedSignature() {
        // Confirming writes the signature to a file, and the result's "data" extra holds that
        // file's path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignNameActivity sign = Robolectric.buildActivity(SignNameActivity.class).setup().get();
        SignaturePad pad = sign.findViewById(R.id.signNameActivity_signaturePad);
        draw(pad);
        // Reset clears the stroke just drawn, so confirm sees a blank pad and refuses it.
        sign.findViewById(R.id.signNameActivity_tv_reset).performClick();
        sign.findViewById(R.id.signNameActivity_tv_confirm).performClick();
        assertEquals("抱歉，您没有签字", ShadowToast.getTextOfLatestToast());
        assertFalse(sign.isFinishing());

        draw(pad);
        sign.findViewById(R.id.signNameActivity_tv_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The returned path has to decode to an image, which proves the file was written.
        assertNotNull(BitmapFactory.decodeFile(shadowOf(sign).getResultIntent().getStringExtra("data")));
    }

    @Test
    public void renewWithTheAgreementAndASignaturePaysTheFeesAndMovesTheItemOn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 covers the 20.8 fee, so nothing remains to pay.
        user.balance = 100;
        Jobs.signIn(user);
        Loan loan = Jobs.borrow(user, "3", 500);
        // Opened as a renewal (2), though the renew entry is tapped in the same way.
        PayBackInfoActivity info = openSchedule(2);
        info.findViewById(R.id.paybackInfoActivity_tv_renew).performClick();
        RenewActivity renew = Robolectric.buildActivity(RenewActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
        // 4% of the item's 520
        assertEquals("0.0", text(renew, R.id.renewActivity_tv_overdueSum));
        assertEquals("20.8", text(renew, R.id.renewActivity_tv_serveSum));
        // The whole fee comes off the balance, shown as a negative deduction.
        assertEquals("-20.8", text(renew, R.id.renewActivity_tv_deductSum));
        assertEquals("0.0", text(renew, R.id.renewActivity_tv_paySum));

        renew.findViewById(R.id.renewActivity_tv_protocol1).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can still take it on the next
        // line.
        Jobs.until(() -> shadowOf(renew).peekNextStartedActivity() != null);
        Intent protocol = shadowOf(renew).getNextStartedActivity();
        assertEquals(DiscoveryDetailActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("借款协议", protocol.getStringExtra("title"));
        // The agreement URL is the server root, then "protocol/", the first item's id and "/loan".
        assertEquals(StandInServer.shared().url() + "protocol/" + loan.items.get(0).id + "/loan", protocol.getStringExtra("url"));
        // Fetching the page checks that the server serves the agreement for this order.
        assertTrue(Jobs.fetch(protocol.getStringExtra("url")).contains("<h3>借款协议</h3><p>订单号：" + loan.items.get(0).id));
        renew.findViewById(R.id.renewActivity_tv_protocol2).performClick();
        protocol = shadowOf(renew).getNextStartedActivity();
        assertEquals("借款服务协议", protocol.getStringExtra("title"));
        assertTrue(Jobs.fetch(protocol.getStringExtra("url")).contains("<h3>借款服务协议</h3><p>订单号：" + loan.items.get(0).id));

        renew.findViewById(R.id.renewActivity_btn_submit).performClick();
        // Submit is refused while the agreement box is unchecked.
        assertEquals("您必须同意借款服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) renew.findViewById(R.id.renewActivity_checkBox_protocol)).setChecked(true);
        renew.findViewById(R.id.renewActivity_btn_submit).performClick();
        // With the box checked, submit is refused until a signature is supplied.
        assertEquals("请点击白色区域进行签名", ShadowToast.getTextOfLatestToast());

        renew.findViewById(R.id.renewActivity_iv_sign).performClick();
        Intent signing = shadowOf(renew).getNextStartedActivity();
        SignNameActivity sign = Robolectric.buildActivity(SignNameActivity.class, signing).setup().get();
        draw(sign.findViewById(R.id.signNameActivity_signaturePad));
        sign.findViewById(R.id.signNameActivity_tv_confirm).performClick();
        // Hands the signature screen's code and intent back to the renewal screen, the same way
        // Android would deliver them.
        shadowOf(renew).receiveResult(signing, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        renew.findViewById(R.id.renewActivity_btn_submit).performClick();
        Jobs.until(renew::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(renew).getResultCode());
        // 100 - 20.8 = 79.2.
        assertEquals(79.2, user.balance, 0.001);
        assertEquals(3, loan.items.get(0).status);
        // Renewal adds a next item whose due date is 30 days after the first item's date, and
        // leaves it unpaid (status 0).
        assertEquals(LocalDate.parse(loan.items.get(0).date).plusDays(30).toString(), loan.items.get(1).date);
        assertEquals(0, loan.items.get(1).status);
        assertFalse(loan.signName.isEmpty());
    }
}
