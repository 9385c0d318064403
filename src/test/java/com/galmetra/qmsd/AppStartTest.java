/*
 * Starts the app from its launcher intent and checks WelcomeActivity against the server in three
 * cases. Normally it goes on to MainActivity with four tabs. When the server reports a newer
 * version, an update prompt either opens a download chooser or, on "not now" or back, goes on to
 * MainActivity. A saved account signs in at start only while auto sign-in is on. The main looper
 * is paused, so each wait goes through Jobs.until. The server and preferences are shared across
 * tests, so any change to them is undone afterwards.
 */
package com.galmetra.qmsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.service.BaseInfoService;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.base.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Start, update prompt, auto sign-in: WelcomeActivity against the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * This is one server for every test, so changes to its store last beyond a single test unless
     * they are undone.
     */
    private StandInServer server;
    private Context context;

    @Before
    public void setUp() {
        server = StandInServer.shared();
        context = RuntimeEnvironment.getApplication();
    }

    private WelcomeActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This checks that the manifest's launcher entry is WelcomeActivity before the activity is
        // built and set up.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call yields the next
        // screen started, once it exists.
        Jobs.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherOpensWelcomeThenMainWithFourTabs() {
        WelcomeActivity welcome = launch();
        Intent next = next(welcome);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The first start leaves the enter flag set in preferences.
        assertTrue(AccountsPreference.getEnterConfig(context));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.mainActivity_tabs);
        String[] titles = {"借款", "认证", "发现", "我的"};
        // The tab count must match the four expected titles, and each custom tab view must show
        // its title in order.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            TextView text = tabs.getTabAt(i).getCustomView().findViewById(R.id.tabMain_text);
            assertEquals(titles[i], text.getText().toString());
        }
    }

    @Test
    public void newerVersionOffersTheDownloadOrGoesOn() {
        // Sets the version the server reports to 1.1.0; the prompt message below quotes it.
        server.store.catalogue.getAsJsonObject("version").addProperty("androidVersion", "1.1.0");
        try {
            WelcomeActivity welcome = launch();
            Jobs.until(() -> ShadowDialog.getLatestDialog() != null);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView message = prompt.findViewById(android.R.id.message);
            assertEquals("检测到新版本: V1.1.0, 是否立即更新？", message.getText().toString());
            // The positive button starts a chooser that wraps a view intent for the APK link, and
            // the welcome screen finishes.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent chooser = next(welcome);
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(server.url() + "download/qmsd.apk", view.getDataString());
            assertTrue(welcome.isFinishing());

            WelcomeActivity later = launch();
            // getLatestDialog still returns the earlier prompt, so the wait is for a different
            // dialog from this new launch.
            Jobs.until(() -> ShadowDialog.getLatestDialog() != prompt);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(MainActivity.class.getName(), next(later).getComponent().getClassName());

            // the back key closes the prompt as "not now" does
            AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
            WelcomeActivity back = launch();
            Jobs.until(() -> ShadowDialog.getLatestDialog() != shown);
            // Cancelling the dialog acts like the back key.
            ShadowDialog.getLatestDialog().cancel();
            assertEquals(MainActivity.class.getName(), next(back).getComponent().getClassName());
        } finally {
            // The version is restored in finally so that a failed assertion does not leave later
            // tests facing the update prompt.
            server.store.catalogue.getAsJsonObject("version").addProperty("androidVersion", "1.0.0");
        }
    }

    @Test
    public void savedAccountSignsInAtStartUnlessAutoSignInIsOff() {
        // The user is registered on the server with a fresh phone number, so sign-in cannot match
        // a user left by another test.
        User user = Jobs.newUser("pass123");
        UserInfo saved = new UserInfo();
        saved.setLoginName(user.phone);
        saved.setPassword("pass123");
        AccountsPreference.setPreAccountInfo(context, saved);
        AccountsPreference.setAutoLogin(context, true);

        WelcomeActivity welcome = launch();
        assertEquals(MainActivity.class.getName(), next(welcome).getComponent().getClassName());
        UserInfo signedIn = ClientApplication.getInstance().getUserInfo();
        assertEquals(user.token, signedIn.getToken());
        assertEquals(user.phone, signedIn.getLoginName());
        // Signing in at start also starts BaseInfoService.
        assertEquals(BaseInfoService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());

        // The signed-in user is cleared here so that the null check below reflects only the second
        // launch.
        ClientApplication.getInstance().setUserInfo(null);
        AccountsPreference.setAutoLogin(context, false);
        // Waiting for the next screen ensures that start-up has finished before the check that
        // nobody signed in.
        next(launch());
        assertNull(ClientApplication.getInstance().getUserInfo());
    }
}
