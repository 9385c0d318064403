/*
 * Checks taking out a loan and following it. The flow runs from tapping a product card on the loan
 * tab to the product's web page, the JavaScript confirm call, the confirm screen's amount check
 * and the loan the server records with its schedule. It also covers the gates in front of the
 * confirm call and the loan progress list. setUp gives a new user every auth at state 2, a bank
 * card and the three permissions, so each test starts able to borrow and then removes one
 * condition at a time. The tests call the page's JavaScript interface object directly instead of
 * clicking the page's button.
 */
package com.galmetra.qmsd.function.ui.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.config.ServerConfig;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.service.BaseInfoService;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import backend.Loan;
import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Apply, loan progress. */
@RunWith(RobolectricTestRunner.class)
public class LoanApplyTest {

    /**
     * Contacts, SMS and call log: the permissions the product card checks before it opens a
     * product.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALL_LOG};

    private User user;

    @Before
    public void setUp() {
        StandInServer.shared();
        user = Jobs.newUser("pass123");
        // Every auth at 2 plus a bank card is the state in which all of the client-side checks
        // below pass.
        user.zmAuth = user.sfzAuth = user.zmfAuth = user.baseAuthState = user.videoAuthState = 2;
        user.taoBaoAuth = user.qqAuth = user.callLogAuth = 2;
        user.isBankCardAdded = 1;
        grant(PERMISSIONS);
    }

    /** The user grants the permissions; BaseInfoService notes them as it does after sign-in. */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // Starting BaseInfoService once after a permission change lets it note the current grant
        // state; grant() with no arguments is used later just for that.
        Robolectric.buildService(BaseInfoService.class).create().startCommand(0, 1);
    }

    /** The loan tab after the products came, and the screen the product card's tap opens. */
    private static Intent tapProduct(int index) {
        // A fresh MainActivity is built and the test waits for the three product cards; the
        // returned intent is what the tapped card started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup products = main.findViewById(R.id.tabLoanFragment_ll_products);
        Jobs.until(() -> products.getChildCount() == 3);
        products.getChildAt(index).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static LoanProductDetailActivity openProduct(int index) {
        return Robolectric.buildActivity(LoanProductDetailActivity.class, tapProduct(index)).setup().get();
    }

    /** What the product page's script calls when the user confirms. */
    private static void loanConfirm(LoanProductDetailActivity detail) {
        WebView page = detail.findViewById(R.id.webViewContentActivity_webView);
        ((LoanProductDetailActivity.JSInterface) shadowOf(page).getJavascriptInterface("JSInterface")).loanConfirm();
    }

    @Test
    public void applyingGivesAPaidOutLoanWithItsSchedule() {
        Jobs.signIn(user);
        LoanProductDetailActivity detail = openProduct(0);
        String url = shadowOf((WebView) detail.findViewById(R.id.webViewContentActivity_webView)).getLastLoadedUrl();
        // The first card is product 1, and its page URL is built on ServerConfig.LENDER_HOST.
        assertEquals(ServerConfig.LENDER_HOST + "product/1/android", url);
        String page = Jobs.fetch(url);
        // The page must carry the product's name, limit and period count, and a button wired to
        // JSInterface.loanConfirm.
        assertTrue(page.contains("<h3>学生贷</h3><p>借款额度：500-3000元</p><p>借款期数：3期</p>"));
        assertTrue(page.contains("onclick=\"JSInterface.loanConfirm()\""));
        loanConfirm(detail);
        // The confirm screen is started only after the confirm call has been handled, so the test
        // waits for the start before building it.
        Jobs.until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        LoanConfirmActivity confirm = Robolectric.buildActivity(LoanConfirmActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("借款期数：3期", ((TextView) confirm.findViewById(R.id.loanConfirmActivity_tv_period)).getText().toString());
        EditText amount = confirm.findViewById(R.id.loanConfirmActivity_et_amount);
        // 100 lies below the product's 500-3000 range, so the click only shows the range toast.
        amount.setText("100");
        confirm.findViewById(R.id.loanConfirmActivity_btn_confirm).performClick();
        assertEquals("借款金额须在500-3000元之间", ShadowToast.getTextOfLatestToast());
        amount.setText("2000");
        // 2000 is in range; the screen finishes once the application is accepted and then opens
        // LoanProgressActivity.
        confirm.findViewById(R.id.loanConfirmActivity_btn_confirm).performClick();
        Jobs.until(confirm::isFinishing);

        assertEquals("申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals(LoanProgressActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
        Loan loan = user.loans.get(0);
        // The server records the new loan with state 31 and the full sum.
        assertEquals(31, loan.state);
        assertEquals(2000, loan.sum);
        // a third of the sum and 3% of it a period; the last period takes the cent left over
        double[] bases = {726.67, 726.67, 726.66};
        for (int i = 0; i < 3; i++) {
            assertEquals(bases[i], loan.items.get(i).baseSum, 0.001);
            // Due dates fall every 30 days from today: at 30, 60 and 90 days.
            assertEquals(LocalDate.now().plusDays(30L * (i + 1)).toString(), loan.items.get(i).date);
        }
    }

    @Test
    public void productCardNeedsASignedInUserAndThePermissions() {
        // With no user, the card opens SignActivity in MODE_LOGIN_RESULT instead of the product.
        ClientApplication.getInstance().setUserInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup products = main.findViewById(R.id.tabLoanFragment_ll_products);
        Jobs.until(() -> products.getChildCount() == 3);
        products.getChildAt(0).performClick();
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(SignActivity.MODE_LOGIN_RESULT, sign.getIntExtra("mode", 0));

        Jobs.signIn(user);
        // Call log is denied and BaseInfoService rerun, so the card finds a missing permission,
        // starts nothing and shows an AlertDialog whose positive button carries the settings
        // label.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CALL_LOG);
        grant();
        products.getChildAt(0).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void loanConfirmChecksTheAuthsTheBankCardAndTheServerAnOpenLoan() {
        Jobs.signIn(user);
        LoanProductDetailActivity detail = openProduct(1);
        // These changes go to the cached user in ClientApplication, not to the server's User, so
        // they exercise the client-side checks. zmAuth 3 fails the required-auth check, which
        // sends the user to MainActivity on the auth tab through the index extra.
        ClientApplication.getInstance().getUserInfo().setZmAuth(3);
        loanConfirm(detail);
        assertEquals("请先完成必选认证", ShadowToast.getTextOfLatestToast());
        Intent auth = shadowOf(detail).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(MainActivity.TAB_INDEX_AUTH, auth.getIntExtra("index", 0));

        // zmAuth 1 passes the auth check, so the next gate is the bank card; with none added,
        // BankCardListActivity opens.
        ClientApplication.getInstance().getUserInfo().setZmAuth(1);
        ClientApplication.getInstance().getUserInfo().setIsBankCardAdded(0);
        loanConfirm(detail);
        assertEquals("请绑定银行卡", ShadowToast.getTextOfLatestToast());
        assertEquals(BankCardListActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        ClientApplication.getInstance().getUserInfo().setIsBankCardAdded(1);
        // Borrowing product 3 on the server gives the user an open loan that only the server knows
        // of, so the toast follows the server's answer and no screen opens.
        Jobs.borrow(user, "3", 500);
        loanConfirm(detail);
        Jobs.until(() -> "您还有未还清的借款".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void progressListShowsTheLoanAndRefreshesOnPull() {
        Jobs.signIn(user);
        // Product 2 with 3000 gives the single row checked below; its state shows in blue, and its
        // payback date is the first installment's date.
        Loan loan = Jobs.borrow(user, "2", 3000);
        LoanProgressActivity progress = Robolectric.buildActivity(LoanProgressActivity.class).setup().get();
        RecyclerView list = progress.findViewById(R.id.loanProgressActivity_recyclerView);
        Jobs.until(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        TextView state = row.findViewById(R.id.itemLoanProgress_tv_state);
        assertEquals("已打款", state.getText().toString());
        assertEquals(ContextCompat.getColor(progress, R.color.blue), state.getCurrentTextColor());
        assertEquals("产品名：工薪贷", text(row, R.id.itemLoanProgress_tv_name));
        assertEquals("借款期数：6期 30天", text(row, R.id.itemLoanProgress_tv_period));
        assertEquals("借款额度：3000", text(row, R.id.itemLoanProgress_tv_sum));
        assertEquals("还款日：" + loan.items.get(0).date, text(row, R.id.itemLoanProgress_tv_paybackDate));

        // the loan is paid back meanwhile
        for (Loan.Item item : loan.items) {
            // Status 4 on every installment and state 37 on the loan mark it repaid on the server.
            item.status = 4;
        }
        loan.state = 37;
        SwipeRefreshLayout swipe = progress.findViewById(R.id.loanProgressActivity_swipeRefreshLayout);
        // Refreshing is set first because onRefresh is called directly, as a pull would call it
        // once the layout shows its spinner; the wait ends when the screen turns refreshing off
        // after the answer.
        swipe.setRefreshing(true);
        progress.onRefresh();
        Jobs.until(() -> !swipe.isRefreshing());
        assertEquals("完成", text(list.getChildAt(0), R.id.itemLoanProgress_tv_state));
        // A finished loan shows the payback label with no date after it.
        assertEquals("还款日：", text(list.getChildAt(0), R.id.itemLoanProgress_tv_paybackDate));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
