/*
 * Checks that the auth tab of MainActivity shows each auth state as the server holds it; the
 * server side is changed directly on the User object between refreshes. The tab loads when it is
 * created, again when setPageIndex selects it, and again when the activity comes back to the front
 * after an auth screen.
 */
package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.auth.VideoAuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backend.User;
import top.talnerio.wallet.R;

/** The auth tab: the server's auth states, refreshed on selecting the tab and on return; its entries. */
@RunWith(RobolectricTestRunner.class)
public class TabAuthFragmentTest {

    private static String shown(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void statesFollowTheServerOnSelectAndOnReturnFromAnAuthScreen() {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        // Set before MainActivity is built, so the first load already shows the zmAuth row as
        // authenticated, while the untouched video row shows the unauthenticated text.
        user.zmAuth = 2;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        Jobs.until(() -> "已认证".equals(shown(main, R.id.tabAuthFragment_tv_zmAuth)));
        assertEquals("未认证", shown(main, R.id.tabAuthFragment_tv_videoAuth));

        // Changed after the first load, so only selecting the tab can bring the failed state 3 to
        // the screen.
        user.otherAuthState = 3;
        main.setPageIndex(MainActivity.TAB_INDEX_AUTH);
        Jobs.until(() -> "认证失败".equals(shown(main, R.id.tabAuthFragment_tv_otherAuth)));

        main.findViewById(R.id.tabAuthFragment_ll_videoAuth).performClick();
        assertEquals(VideoAuthActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        user.videoAuthState = 1;
        // This lifecycle round trip plays the return from VideoAuthActivity; resuming refreshes
        // the tab, and state 1 shows as in progress.
        controller.pause().stop().restart().start().resume();
        Jobs.until(() -> "认证中".equals(shown(main, R.id.tabAuthFragment_tv_videoAuth)));
    }
}
