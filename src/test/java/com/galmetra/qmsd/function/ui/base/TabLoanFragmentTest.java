/*
 * Checks the loan tab of MainActivity against the shared StandInServer: the banners, the ticker
 * with the latest loan, the product cards, and the overlay that can cover the tab. The enter flag
 * in AccountsPreference decides the overlay, so each test that reads the overlay sets the flag
 * before building the screen. One test holds the server's store lock while the screen is
 * destroyed, so that the server's answers reach a screen that is gone.
 */
package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;
import top.talnerio.wallet.R;

/** The loan tab's banners, ticker, product cards and overlay. */
@RunWith(RobolectricTestRunner.class)
public class TabLoanFragmentTest {

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void loanTabShowsTheServersBannersTickerAndProducts() {
        // With the enter flag on, the overlay stays hidden and the tab's content can be checked.
        AccountsPreference.setEnterConfig(RuntimeEnvironment.getApplication(), true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup products = main.findViewById(R.id.tabLoanFragment_ll_products);
        ViewPager banners = main.findViewById(R.id.viewPagerWithIndicator_viewPager);
        // Three product cards, two banner pages and a non-empty ticker text together mean that
        // every request of the tab has been answered.
        Jobs.until(() -> products.getChildCount() == 3 && banners.getAdapter().getCount() == 2
                && text(main.getWindow().getDecorView(), R.id.tabLoanFragment_tv_tipText).length() > 0);

        assertEquals(View.GONE, main.findViewById(R.id.tabLoanFragment_ll_overlay).getVisibility());
        assertEquals("王** 成功借款2000元", text(main.getWindow().getDecorView(), R.id.tabLoanFragment_tv_tipText));
        assertEquals("2026-12-17", text(main.getWindow().getDecorView(), R.id.tabLoanFragment_tv_tipTime));
        View card = products.getChildAt(0);
        assertEquals("学生贷", text(card, R.id.itemProduct_tv_name));
        // The card shows the limit as a range and the period as a bare count, as the server sends
        // them.
        assertEquals("500-3000", text(card, R.id.itemProduct_tv_limit));
        assertEquals("3", text(card, R.id.itemProduct_tv_period));
        assertEquals("芝麻信用认证", text(card, R.id.itemProduct_tv_tip2));
        // a product of one condition shows one tip
        assertEquals(View.GONE, products.getChildAt(2).findViewById(R.id.itemProduct_tv_tip2).getVisibility());

        // The first banner opens the web screen with the title and an asset URL passed as extras;
        // these are checked on the intent without building that screen.
        banners.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("借款攻略", web.getStringExtra("title"));
        assertEquals("file:///android_asset/html/skill.html", web.getStringExtra("url"));
    }

    @Test
    public void leavingBeforeTheProductsComeKeepsTheAppRunning() {
        StandInServer server = StandInServer.shared();
        // the server answers only once the screen is gone
        synchronized (server.store) {
            // The screen is built, paused, stopped and destroyed while the lock is held, so no
            // answer can arrive before destroy.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        // settle is called after the lock is released so the held-back answers are handled; the
        // test has no asserts and fails only if that handling throws.
        Jobs.settle();
    }

    @Test
    public void overlayCoversTheTabWhenTheEnterFlagIsOffAndLeadsToTheAuthTab() {
        // With the flag off, the overlay is visible right after setup, before any server answer.
        AccountsPreference.setEnterConfig(RuntimeEnvironment.getApplication(), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabLoanFragment_ll_overlay).getVisibility());

        // The overlay's button switches the main pager to the auth tab.
        main.findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.TAB_INDEX_AUTH, ((ViewPager) main.findViewById(R.id.mainActivity_viewPager)).getCurrentItem());
    }
}
