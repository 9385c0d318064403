/*
 * Checks the web page screens. DiscoveryDetailActivity is opened from two profile tab entries: one
 * shows a page bundled in the app's assets and the other a page the shared StandInServer serves.
 * Both page screens must close when started without a URL. Pages are checked by the URL their
 * WebView last loaded and, for server pages, also by fetching that URL.
 */
package com.galmetra.qmsd.function.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

import backend.StandInServer;
import top.talnerio.wallet.R;

/** The web pages: DiscoveryDetailActivity with an asset page and a server page, and the empty-url check. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryDetailActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
    }

    /** Taps the profile tab's entry and starts the page screen it opens. */
    private static DiscoveryDetailActivity openFromProfileTab(int entryId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        main.findViewById(entryId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DiscoveryDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DiscoveryDetailActivity.class, intent).setup().get();
    }

    private static String loadedUrl(DiscoveryDetailActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.webViewContentActivity_webView)).getLastLoadedUrl();
    }

    @Test
    public void assetAndServerPagesLoadUnderTheirTitles() throws Exception {
        DiscoveryDetailActivity tips = openFromProfileTab(R.id.tabProfileFragment_tv_tejq);
        assertEquals("提额小技巧", ((TextView) tips.findViewById(R.id.webViewContentActivity_tv_title)).getText().toString());
        assertEquals("file:///android_asset/html/skill.html", loadedUrl(tips));
        // Reading one byte proves the asset behind the URL exists and is not empty, since read
        // returns -1 only at the end of the stream.
        try (InputStream asset = tips.getAssets().open("html/skill.html")) {
            assertTrue(asset.read() >= 0);
        }

        DiscoveryDetailActivity exposure = openFromProfileTab(R.id.tabProfileFragment_tv_xybg);
        // The exposure entry loads a server page instead, under the server's base URL.
        assertEquals(server.url() + "discover/exposure", loadedUrl(exposure));
        assertTrue(Jobs.fetch(loadedUrl(exposure)).contains("信用曝光"));
    }

    @Test
    public void pageScreensWithoutAUrlCloseWithAMessage() {
        // A title with no url extra makes the detail screen finish during setup, showing its own
        // error toast.
        DiscoveryDetailActivity detail = Robolectric.buildActivity(DiscoveryDetailActivity.class,
                new Intent().putExtra("title", "常见问题")).setup().get();
        assertTrue(detail.isFinishing());
        assertEquals("数据有误", ShadowToast.getTextOfLatestToast());

        // WebViewContentActivity started with no extras at all also finishes, with a different
        // message.
        WebViewContentActivity content = Robolectric.buildActivity(WebViewContentActivity.class).setup().get();
        assertTrue(content.isFinishing());
        assertEquals("信息不存在", ShadowToast.getTextOfLatestToast());
    }
}
