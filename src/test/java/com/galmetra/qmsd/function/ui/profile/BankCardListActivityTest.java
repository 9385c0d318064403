package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.text;
import static com.galmetra.qmsd.Jobs.type;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.PaymentActivity;
import com.zenbevio.secure.SecurePayAnswer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Bank cards, add after the card fee, add with an SMS code, add with secure-pay signing. */
@RunWith(RobolectricTestRunner.class)
public class BankCardListActivityTest {

    /**
     * Used to read the SMS code the server stored, since the test has no phone to receive it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
    }

    @After
    public void unpaid() {
        // Runs after every test, so a test that switched payments to paid() leaves the next test
        // starting with payment not completed.
        SecurePayAnswer.unpaid();
    }

    /** A signed-in user with ZhiMa auth done, which the add-card screens ask for. */
    private static User signedInUser() {
        User user = Jobs.newUser("pass123");
        // 2 marks the ZhiMa auth as done; without it the add screen opens a refusal dialog, as
        // tested below.
        user.zmAuth = 2;
        Jobs.signIn(user);
        return user;
    }

    private static User.Card card(String bankName, String number) {
        User.Card card = new User.Card();
        // The id is the number's last four digits, for example "6222020000001111" gives "1111".
        card.id = number.substring(number.length() - 4);
        card.bankName = bankName;
        card.cardNum = number;
        card.typeName = "储蓄卡";
        return card;
    }

    private static BankCardListActivity openList() {
        return Robolectric.buildActivity(BankCardListActivity.class).setup().get();
    }

    private static RecyclerView rows(BankCardListActivity list) {
        return list.findViewById(R.id.bankCardListActivity_recyclerView);
    }

    @Test
    public void cardsAreListedAndRemovedUntilTheAddRowShows() {
        User user = signedInUser();
        user.bankCards.add(card("工商银行", "6222020000001111"));
        user.bankCards.add(card("建设银行", "6227000000002222"));
        BankCardListActivity list = openList();
        // With two cards the list holds exactly two rows and no add row.
        Jobs.until(() -> rows(list).getChildCount() == 2);
        assertEquals("建设银行", ((TextView) rows(list).getChildAt(1).findViewById(R.id.itemBankCard_tv_name)).getText());

        // A long click opens a bottom confirm dialog; confirming asks the server to delete that
        // card.
        rows(list).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomConfirmDialog_btn_confirm).performClick();
        // Waits for both the server's list and the shown rows to shrink, so the removal is known
        // to have gone through both sides.
        Jobs.until(() -> user.bankCards.size() == 1 && rows(list).getChildCount() == 1);
        assertEquals("6227000000002222", user.bankCards.get(0).cardNum);

        rows(list).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomConfirmDialog_btn_confirm).performClick();
        Jobs.until(() -> user.bankCards.isEmpty()
                && rows(list).getChildAt(0).findViewById(R.id.itemBankCard_tv_name) == null);
        // Removing the last card resets the user's card-added flag to 0.
        assertEquals(0, user.isBankCardAdded);
    }

    @Test
    public void cardFeeIsPaidBeforeTheAddFormOpens() {
        User user = signedInUser();
        BankCardListActivity list = openList();
        // With no cards the one row is the add row.
        Jobs.until(() -> rows(list).getChildCount() == 1);
        rows(list).getChildAt(0).performClick();
        Intent pay = shadowOf(list).getNextStartedActivityForResult().intent;
        // getIntExtra falls back to 0 when the extra is missing, so a missing order type also
        // fails this check.
        assertEquals(PaymentActivity.ORDER_BANK_CARD, pay.getIntExtra("orderType", 0));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        ((RadioGroup) payment.findViewById(R.id.paymentActivity_rg_paymentType)).check(R.id.paymentActivity_rb_paymentTypeLianLianPay);
        payment.findViewById(R.id.paymentActivity_btn_submit).performClick();
        // SecurePayAnswer is still unpaid, so the payment fails with a toast and the screen stays
        // open.
        Jobs.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(payment.isFinishing());

        SecurePayAnswer.paid();
        payment.findViewById(R.id.paymentActivity_btn_submit).performClick();
        Jobs.until(payment::isFinishing);
        // Feeding the payment's result back makes the list go on to start the add form.
        shadowOf(list).receiveResult(pay, shadowOf(payment).getResultCode(), null);
        Intent form = shadowOf(list).getNextStartedActivityForResult().intent;
        AddBankCardActivity add = Robolectric.buildActivity(AddBankCardActivity.class, form).setup().get();
        type(add, R.id.addBankCardActivity_et_number, "6222020000006666");
        type(add, R.id.addBankCardActivity_et_phone, "13900000003");
        add.findViewById(R.id.addBankCardActivity_btn_submit).performClick();
        Jobs.until(add::isFinishing);
        // Only the number and phone were typed; the server chose the bank name from the number.
        assertEquals("工商银行", user.bankCards.get(0).bankName);
        shadowOf(list).receiveResult(form, Activity.RESULT_OK, null);
        Jobs.until(() -> rows(list).getChildAt(0).findViewById(R.id.itemBankCard_tv_name) != null);
        assertEquals("6222020000006666", text(list, R.id.itemBankCard_tv_number));
    }

    @Test
    public void cardIsAddedWithTheSmsCodeSentToItsPhone() {
        User user = signedInUser();
        AddBankCardActivity2 add = Robolectric.buildActivity(AddBankCardActivity2.class).setup().get();
        type(add, R.id.addBankCardActivity2_et_name, "张三");
        type(add, R.id.addBankCardActivity2_et_number, "6227000000003333");
        type(add, R.id.addBankCardActivity2_et_phone, "13900000001");
        add.findViewById(R.id.addBankCardActivity2_tv_getVfCode).performClick();
        Jobs.until(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server stored for the "bankCard" purpose and this phone.
        type(add, R.id.addBankCardActivity2_et_verificationCode, server.store.smsCode("bankCard", "13900000001"));
        add.findViewById(R.id.addBankCardActivity2_btn_submit).performClick();
        Jobs.until(add::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("建设银行", user.bankCards.get(0).bankName);
        assertEquals("6227000000003333", user.bankCards.get(0).cardNum);
        // A successful add sets the user's card-added flag to 1.
        assertEquals(1, user.isBankCardAdded);
    }

    @Test
    public void addingNeedsZhimaAuthAKnownBankAndTheRightSmsCode() {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        AddBankCardActivity2 refused = Robolectric.buildActivity(AddBankCardActivity2.class).setup().get();
        // Without ZhiMa auth the screen opens an alert; its negative button closes the screen.
        Jobs.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Jobs.until(refused::isFinishing);

        // The server reads the changed field on the next request, so no new sign-in is needed.
        user.zmAuth = 2;
        AddBankCardActivity2 add = Robolectric.buildActivity(AddBankCardActivity2.class).setup().get();
        type(add, R.id.addBankCardActivity2_et_number, "1234560000004444");
        type(add, R.id.addBankCardActivity2_et_phone, "13900000002");
        add.findViewById(R.id.addBankCardActivity2_tv_getVfCode).performClick();
        // A number the server does not recognize is refused before any code is sent.
        Jobs.until(() -> "暂不支持该银行卡".equals(ShadowToast.getTextOfLatestToast()));

        type(add, R.id.addBankCardActivity2_et_number, "6222020000004444");
        add.findViewById(R.id.addBankCardActivity2_tv_getVfCode).performClick();
        Jobs.until(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(add, R.id.addBankCardActivity2_et_verificationCode, "x");
        add.findViewById(R.id.addBankCardActivity2_btn_submit).performClick();
        // A wrong code adds no card and keeps the form open.
        Jobs.until(() -> "短信验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.bankCards.isEmpty());
        assertFalse(add.isFinishing());
    }

    @Test
    public void paidUserAddsACardAfterSecurePaySigning() {
        User user = signedInUser();
        user.isAddBankCardPaied = 1;
        // Set on the server's user and on the app's cached user info, so both sides hold the card
        // fee as paid.
        ClientApplication.getInstance().getUserInfo().setIsAddBankCardPaied(1);
        BankCardListActivity list = openList();
        Jobs.until(() -> rows(list).getChildCount() == 1);
        rows(list).getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        // A paid user skips the fee payment and gets the secure-pay add screen.
        assertEquals(AddBankCardActivity3.class.getName(), intent.getComponent().getClassName());
        AddBankCardActivity3 add = Robolectric.buildActivity(AddBankCardActivity3.class, intent).setup().get();
        add.findViewById(R.id.addBankCardActivity3_tv_supportBank).performClick();
        assertEquals(SupportBankListActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());

        type(add, R.id.addBankCardActivity3_et_userName, "张三");
        type(add, R.id.addBankCardActivity3_et_sfz, "110101199001011234");
        type(add, R.id.addBankCardActivity3_et_number, "6228480000005555");
        add.findViewById(R.id.addBankCardActivity3_et_bankName).performClick();
        // Tapping the bank name field fills it in from the typed number once the server answers.
        Jobs.until(() -> text(add, R.id.addBankCardActivity3_et_bankName).equals("农业银行"));
        add.findViewById(R.id.addBankCardActivity3_btn_submit).performClick();
        // SecurePayAnswer is still unpaid, so the signing fails and no card is stored.
        Jobs.until(() -> "用户未完成支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.bankCards.isEmpty());

        SecurePayAnswer.paid();
        add.findViewById(R.id.addBankCardActivity3_btn_submit).performClick();
        Jobs.until(add::isFinishing);
        assertEquals("农业银行", user.bankCards.get(0).bankName);
        shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
        Jobs.until(() -> rows(list).getChildAt(0).findViewById(R.id.itemBankCard_tv_name) != null);
        assertEquals("6228480000005555", text(list, R.id.itemBankCard_tv_number));
    }
}
