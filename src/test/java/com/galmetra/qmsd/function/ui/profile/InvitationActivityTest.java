package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** The invitation page from the loan tab, and its share through the share stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InvitationActivityTest {

    @Test
    public void invitationShowsTheUsersPageAndSharesItsLink() throws Exception {
        StandInServer.shared();
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tabLoanFragment_tv_invite).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InvitationActivity.class.getName(), open.getComponent().getClassName());
        InvitationActivity invitation = Robolectric.buildActivity(InvitationActivity.class, open).setup().get();

        assertEquals("邀请好友", ((TextView) invitation.findViewById(R.id.tv_center_title)).getText().toString());
        WebView page = invitation.findViewById(R.id.webViewInvitationActivity_webView);
        // The page URL is the server root, then "invitation/", the user id and "/android".
        assertEquals(StandInServer.shared().url() + "invitation/" + user.userId + "/android", shadowOf(page).getLastLoadedUrl());
        String html = Jobs.fetch(shadowOf(page).getLastLoadedUrl());
        assertTrue(html.contains("邀请链接：" + user.invitationShareUrl));
        // The page's share button calls the interface registered as "JSInterface".
        assertTrue(html.contains("onclick=\"JSInterface.share()\""));

        // the page's script asks to share; QQ's app is not installed
        Object js = shadowOf(page).getJavascriptInterface("JSInterface");
        // The interface is known here only as an Object, so share is looked up by name;
        // setAccessible lets the call through even if its class is not public.
        Method share = js.getClass().getMethod("share");
        share.setAccessible(true);
        share.invoke(js);
        // Runs the work the share call posted to the main thread before checking its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(invitation.isFinishing());
        // The failed share is seen only through a debug log "onError" under the activity's simple
        // class name.
        assertTrue(ShadowLog.getLogsForTag(invitation.getClass().getSimpleName()).stream()
                .anyMatch(log -> log.type == Log.DEBUG && "onError".equals(log.msg)));
    }
}
