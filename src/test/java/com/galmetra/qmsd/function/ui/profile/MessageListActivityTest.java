package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Messages: loan and system lists, paged; detail; the read mark kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row and opens the detail screen it starts. */
    private static MessageDetailActivity open(MessageListActivity messages, View row) {
        row.performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        // Builds the detail screen from the started intent, because Robolectric does not launch
        // it.
        return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
    }

    @Test
    public void messagesArePagedAndReadOnesAreMarkedOnTheServer() {
        User user = Jobs.newUser("pass123");
        // Twelve loan messages span two pages: ten, then two.
        for (int i = 1; i <= 12; i++) {
            user.loanMessages.add(new User.Message("L" + i, "您的第" + i + "笔借款已放款"));
        }
        user.systemMessages.add(new User.Message("S1", "系统维护通知"));
        Jobs.signIn(user);
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_message).performClick();
        MessageListActivity messages = Robolectric.buildActivity(MessageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        RecyclerView loan = messages.findViewById(R.id.loanMessageListFragment_recyclerView);
        Jobs.until(() -> loan.getAdapter().getItemCount() == 10);
        // Scrolling to the last row of the first page asks for the next page, which brings the
        // count to 12.
        loan.scrollToPosition(9);
        Jobs.until(() -> loan.getAdapter().getItemCount() == 12);

        loan.scrollToPosition(0);
        // Lets the scroll back to the top lay out, so position 0 has a view.
        shadowOf(Looper.getMainLooper()).idle();
        View first = loan.getLayoutManager().findViewByPosition(0);
        MessageDetailActivity detail = open(messages, first);
        // The detail shows the content after four leading spaces.
        assertEquals("    您的第1笔借款已放款", text(detail.getWindow().getDecorView(), R.id.messageDetailActivity_tv_content));
        // Opening the detail asks the server to mark only that message read.
        Jobs.until(() -> user.loanMessages.get(0).isRead == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The row's unread mark is hidden once the list knows the message is read.
        assertEquals(View.GONE, loan.getLayoutManager().findViewByPosition(0).findViewById(R.id.itemMessageList_iv_isRead).getVisibility());
        // The second message was not opened, so it stays unread.
        assertEquals(0, user.loanMessages.get(1).isRead);

        RecyclerView system = messages.findViewById(R.id.systemMessageListFragment_recyclerView);
        // The system list is loaded separately and holds the single system message.
        Jobs.until(() -> system.getAdapter().getItemCount() == 1);
        open(messages, system.getChildAt(0));
        Jobs.until(() -> user.systemMessages.get(0).isRead == 1);
    }
}
