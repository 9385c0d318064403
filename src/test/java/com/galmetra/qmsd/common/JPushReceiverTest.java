/*
 * Robolectric test that drives the app's push receiver and its sign-in screen, then reads what
 * they wrote to the log. It sends the four push actions as broadcasts, waits for the receiver's
 * eight tagged log lines and checks each action's message. It then signs a new user in through
 * SignActivity and waits for the SignActivity line that carries the user's id. The logs helper is
 * called afresh inside every wait, so each check sees lines logged since the last one.
 */
package com.galmetra.qmsd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.sign.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import backend.StandInServer;
import backend.User;
import cn.jpush.android.api.JPushInterface;
import top.talnerio.wallet.R;

/** The push broadcasts reach JPushReceiver, and sign-in binds the user's alias. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

    @Test
    public void receiverHandlesEachPushBroadcastAndSignInSetsTheAlias() {
        // The returned object is dropped; only the call's effect is needed before anything talks
        // to the network.
        StandInServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        String[] actions = {JPushInterface.ACTION_REGISTRATION_ID, JPushInterface.ACTION_MESSAGE_RECEIVED,
                JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.ACTION_NOTIFICATION_OPENED};
        for (String action : actions) {
            context.sendBroadcast(new Intent(action));
        }
        // Four broadcasts and eight lines means two lines per action; the wait ends as soon as the
        // count is exactly 8.
        Jobs.until(() -> logs("JPushReceiver-->>").size() == 8);
        // Positions 1, 3, 5 and 7 hold the second line of each action, in the order the actions
        // were sent.
        assertEquals("JPush用户注册成功", logs("JPushReceiver-->>").get(1));
        assertEquals("接受到推送下来的自定义消息", logs("JPushReceiver-->>").get(3));
        assertEquals("接受到推送下来的通知", logs("JPushReceiver-->>").get(5));
        assertEquals("用户点击打开了通知", logs("JPushReceiver-->>").get(7));

        User user = Jobs.newUser("pass123");
        SignActivity sign = Robolectric.buildActivity(SignActivity.class,
                new Intent().putExtra("mode", SignActivity.MODE_LOGIN_RESULT)).setup().get();
        ((EditText) sign.findViewById(R.id.signInFragment_et_phone)).setText(user.phone);
        ((EditText) sign.findViewById(R.id.signInFragment_et_password)).setText("pass123");
        sign.findViewById(R.id.signInFragment_btn_submit).performClick();
        // List.contains needs a log message equal to the whole text, for user id 42 exactly
        // "0:u42:", not one that merely contains it.
        Jobs.until(() -> logs("SignActivity").contains("0:u" + user.userId + ":"));
        // Finishing shows the screen closed itself after the successful sign-in.
        assertTrue(sign.isFinishing());
    }

    /**
     * Messages of every ShadowLog entry under the tag, in logging order.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
