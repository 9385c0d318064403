/*
 * Covers withdrawing a balance to a bank card and paging through withdrawal records. Each test
 * creates a signed-in user with one card and a balance of 500 on the shared server, then opens the
 * screen from the profile tab or the bank card list. It checks both the UI text and the server's
 * user once the asynchronous answers arrive. The records test also takes one endpoint down through
 * server.down, to check that a failed refresh keeps the loaded pages and does not reset paging.
 */
package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.text;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Withdraw, withdraw records. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    /**
     * Shared server; its store yields SMS codes, and its down set makes chosen requests fail.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
    }

    /** A signed-in user with a balance and a card. */
    private static User userWithBalance() {
        User user = Jobs.newUser("pass123");
        User.Card card = new User.Card();
        card.id = "1";
        card.bankName = "工商银行";
        card.cardNum = "6222020000001234";
        // The card number ends in 1234, which the screen must show after the bank name as
        // 工商银行(1234).
        user.bankCards.add(card);
        // A balance of 500 is shown as 500.0 on screen and recorded as 500.00 in the withdrawal.
        user.balance = 500;
        Jobs.signIn(user);
        return user;
    }

    /** The withdraw screen as the profile tab opens it. */
    private static WithdrawActivity openFromProfileTab() {
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_withdraw).performClick();
        // The withdraw screen is started only after an asynchronous step, so the test waits until
        // an intent is queued before taking it.
        Jobs.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
    }

    /**
     * Sets the code straight on the EditText, bypassing Jobs.type, and then submits.
     */
    private void submitWithCode(WithdrawActivity withdraw, String code) {
        ((EditText) withdraw.findViewById(R.id.withdrawActivity_et_verificationCode)).setText(code);
        withdraw.findViewById(R.id.withdrawActivity_btn_submit).performClick();
    }

    @Test
    public void balanceIsWithdrawnToTheCardWithTheSmsCode() {
        User user = userWithBalance();
        WithdrawActivity withdraw = openFromProfileTab();
        // The card label and the sum are both filled in asynchronously; waiting for both keeps the
        // test from reading an empty sum.
        Jobs.until(() -> text(withdraw, R.id.withdrawActivity_tv_bankCardName).equals("工商银行(1234)")
                && !text(withdraw, R.id.withdrawActivity_tv_sum).isEmpty());
        assertEquals("500.0", text(withdraw, R.id.withdrawActivity_tv_sum));
        withdraw.findViewById(R.id.withdrawActivity_tv_getVfCode).performClick();
        Jobs.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送至"));

        // The code the server stored under the tixian type for this phone is the one that passes.
        submitWithCode(withdraw, server.store.smsCode("tixian", user.phone));
        Jobs.until(withdraw::isFinishing);
        assertEquals("提现申请已提交,请耐心等待", ShadowToast.getTextOfLatestToast());
        // The whole balance is withdrawn: 500 becomes 0, and the record keeps the sum as a
        // two-decimal string plus the full card number.
        assertEquals(0, user.balance, 0);
        assertEquals("500.00", user.withdrawals.get(0).sum);
        assertEquals("6222020000001234", user.withdrawals.get(0).cardNumber);
    }

    @Test
    public void wrongSmsCodeWithdrawsNothing() {
        User user = userWithBalance();
        WithdrawActivity withdraw = openFromProfileTab();
        withdraw.findViewById(R.id.withdrawActivity_tv_getVfCode).performClick();
        Jobs.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("验证码已发送至"));
        // A code other than the stored one must be refused, leaving the balance and the record
        // list untouched.
        submitWithCode(withdraw, "x");
        Jobs.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        assertEquals(500, user.balance, 0);
        assertTrue(user.withdrawals.isEmpty());
    }

    @Test
    public void recordsAreLoadedPageByPageWhileScrolling() {
        User user = userWithBalance();
        // Twenty-five records make pages of 10, 10 and 5, matching the counts the waits below
        // expect.
        for (int i = 1; i <= 25; i++) {
            User.Withdrawal record = new User.Withdrawal();
            record.bankName = "工商银行";
            record.cardNumber = "6222020000001234";
            record.time = String.format("2026-11-%02d 10:00", i);
            // Record i gets the sum i followed by 00.00, so record 25 is 2500.00, which the last
            // row shows with a 元 suffix.
            record.sum = i + "00.00";
            user.withdrawals.add(record);
        }
        // The records screen is reached through the bank card list's record entry.
        BankCardListActivity cards = Robolectric.buildActivity(BankCardListActivity.class).setup().get();
        cards.findViewById(R.id.bankCardListActivity_tv_withdrawRecord).performClick();
        Intent intent = shadowOf(cards).getNextStartedActivity();
        WithdrawListActivity records = Robolectric.buildActivity(WithdrawListActivity.class, intent).setup().get();
        RecyclerView list = records.findViewById(R.id.withdrawListActivity_recyclerView);
        Jobs.until(() -> list.getAdapter().getItemCount() == 10);

        // Scrolling to index 9, the last loaded row, triggers the second page.
        list.scrollToPosition(9);
        Jobs.until(() -> list.getAdapter().getItemCount() == 20);

        // a pull to refresh that fails keeps the two pages, and the next one is the third
        server.down.add("withdraw/records");
        // The finally block brings the endpoint back even if the wait fails, so the shared server
        // does not stay down.
        try {
            records.onRefresh();
            Jobs.until(() -> "服务器繁忙".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.down.remove("withdraw/records");
        }
        // Row 19 is the last row of page two, so scrolling there should load the third page of 5.
        list.scrollToPosition(19);
        Jobs.until(() -> list.getAdapter().getItemCount() >= 25);
        // After settle the count must still be exactly 25, which shows that no page was added
        // twice.
        Jobs.settle();
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollToPosition(24);
        // Idling the main looper lays out row 24 so that findViewByPosition can return it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2500.00元", ((TextView) list.getLayoutManager().findViewByPosition(24)
                .findViewById(R.id.itemWithdrawList_tv_sum)).getText().toString());
    }
}
