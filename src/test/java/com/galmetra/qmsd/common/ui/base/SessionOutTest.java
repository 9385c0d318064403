/*
 * Signs a user in, makes the server's token for that user differ from the app's, then opens the
 * main screen's auth tab so a request comes back as session out. It checks the toast, checks that
 * auto sign-in was turned off, and checks the exact intent that relaunches SignActivity.
 */
package com.galmetra.qmsd.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.ui.base.MainActivity;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import backend.StandInServer;
import backend.User;

/** An answer of session out sends the user to sign in again, with auto sign-in off. */
@RunWith(RobolectricTestRunner.class)
public class SessionOutTest {

    @Test
    public void staleTokenLeadsBackToSignInWithAutoSignInOff() {
        StandInServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        // Set to true first, so the false read later shows that the session-out handling cleared
        // it.
        AccountsPreference.setAutoLogin(context, true);
        // signed in again elsewhere: the app's token is stale
        user.token = UUID.randomUUID().toString();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_AUTH);
        // The main screen finishes itself once it has sent the user to sign in.
        Jobs.until(main::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountsPreference.isAutoLogin(context));
        Intent sign = shadowOf(main).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), sign.getStringExtra("targetActivityName"));
        // assertEquals compares the whole flags value, so any other flag on the intent fails the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, sign.getFlags());
    }
}
