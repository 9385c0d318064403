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

/** J23 the discovery tab: the server's other products opening their pages, the recruit banner. */
@RunWith(RobolectricTestRunner.class)
public class TabDiscoveryFragmentTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandInServer.shared();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_DISCOVERY);
    }

    /** Starts the screen the intent names; the url its web view loaded. */
    private static String loadedUrl(Intent intent, Class<? extends Activity> screen, int webViewId) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void otherProductRowsOpenTheirPages() {
        RecyclerView list = main.findViewById(R.id.tabDiscoveryFragment_recyclerView);
        Jobs.until(() -> list.getChildCount() == 2);
        TextView title = list.getChildAt(1).findViewById(R.id.itemOtherLoanProduct_tv_name);
        assertEquals("小额速贷", title.getText().toString());

        list.getChildAt(1).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("小额速贷", page.getStringExtra("title"));
        String url = loadedUrl(page, WebViewContentActivity.class, R.id.webViewContentActivity_webView);
        assertEquals(server.url() + "discover/loan", url);
        assertTrue(Jobs.fetch(url).contains("合作机构小额借款"));
    }

    @Test
    public void bannerOpensTheRecruitPage() {
        main.findViewById(R.id.tabDiscoveryFragment_iv_banner).performClick();
        String url = loadedUrl(shadowOf(main).getNextStartedActivity(), RecruitActivity.class,
                R.id.webViewInvitationActivity_webView);
        assertEquals(server.url() + "discover/recruit", url);
        assertTrue(Jobs.fetch(url).contains("招募城市经理"));
    }
}
