/*
 * Checks the discovery tab of MainActivity. Rows of other products from the server and the recruit
 * banner each open a web screen with its own title and a page the server serves. Each test
 * captures the intent MainActivity starts, builds that screen from it with the helper shown, and
 * reads the title and the URL its WebView last loaded. Jobs.fetch then loads that URL to check the
 * page content.
 */
package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.function.ui.discovery.RecruitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;
import top.talnerio.wallet.R;

/** The discovery tab: the server's other products opening their pages, the recruit banner. */
@RunWith(RobolectricTestRunner.class)
public class TabDiscoveryFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandInServer.shared();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every test starts with the discovery tab selected.
        main.setPageIndex(MainActivity.TAB_INDEX_DISCOVERY);
    }

    /** Starts the screen the intent names: its title, then the url its web view loaded. */
    private static String[] shown(Intent intent, Class<? extends Activity> screen, int titleId, int webViewId) {
        // The intent must name the expected screen before it is built, so a wrong target fails
        // here rather than on a missing view.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Returns the title at index 0 and the URL at index 1; the title and web view ids differ
        // between screens, which is why the caller passes them in.
        return new String[]{((TextView) activity.findViewById(titleId)).getText().toString(),
                shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl()};
    }

    @Test
    public void otherProductRowsOpenTheirPages() {
        RecyclerView list = main.findViewById(R.id.tabDiscoveryFragment_recyclerView);
        // Two rows are expected; the second, at index 1, is the product checked below.
        Jobs.until(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(1).findViewById(R.id.itemOtherLoanProduct_tv_name);
        assertEquals("小额速贷", title.getText().toString());

        list.getChildAt(1).performClick();
        String[] page = shown(shadowOf(main).getNextStartedActivity(), WebViewContentActivity.class,
                R.id.webViewContentActivity_tv_title, R.id.webViewContentActivity_webView);
        assertEquals("小额速贷", page[0]);
        // The expected URL is built on the server's base URL, so it holds for whatever address
        // StandInServer.url() gives.
        assertEquals(server.url() + "discover/loan", page[1]);
        // Fetching checks that the URL really serves the product page, not only that the screen
        // pointed its WebView at it.
        assertTrue(Jobs.fetch(page[1]).contains("最快当天到账"));
    }

    @Test
    public void bannerOpensTheRecruitPage() {
        main.findViewById(R.id.tabDiscoveryFragment_iv_banner).performClick();
        // RecruitActivity uses the common title bar id and its own web view id, unlike
        // WebViewContentActivity.
        String[] page = shown(shadowOf(main).getNextStartedActivity(), RecruitActivity.class,
                R.id.tv_center_title, R.id.webViewInvitationActivity_webView);
        assertEquals("招募城市经理", page[0]);
        assertEquals(server.url() + "discover/recruit", page[1]);
        assertTrue(Jobs.fetch(page[1]).contains("负责所在城市的推广"));
    }
}
