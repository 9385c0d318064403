/*
 * Tests the user info screen and the phone change it leads to, driving the UI under Robolectric
 * and checking the shared server's store. Edits submitted from the info screen must reach both the
 * server's user and the app's cached user. Once an invite code is saved, it must come back in a
 * disabled field. A phone change needs the account password, the matching ID number and the SMS
 * code the server stored for the new phone, and the user must then move from the old phone key to
 * the new one.
 */
package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.text;
import static com.galmetra.qmsd.Jobs.type;

import android.app.Activity;
import android.content.Intent;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Edit user info, change phone. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    /**
     * Shared server; its store is read to get SMS codes and to look users up by phone.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.shared();
    }

    /** The user info screen as the profile tab's edit entry opens it. */
    private static UserInfoActivity openFromProfileTab() {
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_edit).performClick();
        // Robolectric only records started activities, so the recorded intent is replayed into a
        // built UserInfoActivity.
        return Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editedInfoIsSavedOnTheServerAndTheInviteCodeThenLocked() {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        UserInfoActivity info = openFromProfileTab();
        // The form is prefilled from the signed-in user's current nickname.
        assertEquals(user.nickName, text(info, R.id.userInfoActivity_et_nickName));
        type(info, R.id.userInfoActivity_et_nickName, "小明");
        type(info, R.id.userInfoActivity_et_weChat, "xm_wx");
        type(info, R.id.userInfoActivity_et_qq, "10001");
        type(info, R.id.userInfoActivity_et_inviteCode, "INV42");
        info.findViewById(R.id.userInfoActivity_btn_submit).performClick();
        // The screen finishes only after the server accepts the edit, so the asserts below run
        // after the answer.
        Jobs.until(info::isFinishing);

        assertEquals("修改个人信息成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", user.nickName);
        assertEquals("xm_wx", user.weChat);
        assertEquals("10001", user.qq);
        assertEquals("INV42", user.beInvitedCode);
        // The app's cached user must also carry the new nickname, not only the server's record.
        assertEquals("小明", ClientApplication.getInstance().getUserInfo().getNickName());
        UserInfoActivity again = openFromProfileTab();
        assertEquals("INV42", text(again, R.id.userInfoActivity_et_inviteCode));
        // Reopening shows the saved invite code in a disabled field, so it cannot be edited a
        // second time.
        assertFalse(again.findViewById(R.id.userInfoActivity_et_inviteCode).isEnabled());
    }

    /** ModifyPhoneActivity as the user info screen opens it for a user with ZhiMa and ID auth. */
    private static ModifyPhoneActivity openModifyPhone(UserInfoActivity info) {
        info.findViewById(R.id.userInfoActivity_tv_phone).performClick();
        // Modify phone is started for a result; the info screen later receives RESULT_OK and
        // refreshes its phone label.
        Intent intent = shadowOf(info).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ModifyPhoneActivity.class, intent).setup().get();
    }

    private void changePhone(ModifyPhoneActivity modify, String newPhone, String password, String identityNo) {
        type(modify, R.id.modifyPhoneActivity_et_newPhone, newPhone);
        // The code request must succeed before submitting, or the server holds no SMS code for
        // newPhone to read below.
        modify.findViewById(R.id.modifyPhoneActivity_tv_getVfCode).performClick();
        Jobs.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        type(modify, R.id.modifyPhoneActivity_et_password, password);
        type(modify, R.id.modifyPhoneActivity_et_identityCardNum, identityNo);
        // Reads the code the server stored under the sms type for the new phone, so no message has
        // to be received.
        type(modify, R.id.modifyPhoneActivity_et_verificationCode, server.store.smsCode("sms", newPhone));
        modify.findViewById(R.id.modifyPhoneActivity_btn_submit).performClick();
    }

    @Test
    public void phoneIsChangedWithPasswordIdNumberAndSmsCode() {
        User user = Jobs.newUser("pass123");
        // Both authorizations set to 2 let the info screen open the phone change; the next test
        // shows a toast blocking it without them.
        user.zmAuth = 2;
        user.sfzAuth = 2;
        user.identityNo = "110101199001011234";
        Jobs.signIn(user);
        String oldPhone = user.phone;
        String newPhone = Jobs.newPhone();
        UserInfoActivity info = openFromProfileTab();
        ModifyPhoneActivity modify = openModifyPhone(info);
        changePhone(modify, newPhone, "pass123", "110101199001011234");
        Jobs.until(modify::isFinishing);

        // The same User object now sits under the new phone key and nothing is left under the old
        // one.
        assertSame(user, server.store.users.get(newPhone));
        assertNull(server.store.users.get(oldPhone));
        // The result is handed back by hand, because Robolectric does not deliver a finished
        // screen's result to its caller.
        shadowOf(info).receiveResult(modify.getIntent(), Activity.RESULT_OK, null);
        assertEquals(newPhone, text(info, R.id.userInfoActivity_tv_phone));
    }

    @Test
    public void phoneChangeNeedsAuthAndTheRightIdNumber() {
        User user = Jobs.newUser("pass123");
        user.identityNo = "110101199001011234";
        Jobs.signIn(user);
        UserInfoActivity info = openFromProfileTab();
        info.findViewById(R.id.userInfoActivity_tv_phone).performClick();
        // With no authorization set, clicking the phone only shows the identity toast.
        assertEquals("请先进行身份认证", ShadowToast.getTextOfLatestToast());

        // Authorization is set on the app's cached user, not on the server's, which is enough to
        // pass the screen's own check.
        ClientApplication.getInstance().getUserInfo().setZmAuth(1);
        ClientApplication.getInstance().getUserInfo().setSfzAuth(2);
        ModifyPhoneActivity modify = openModifyPhone(info);
        String newPhone = Jobs.newPhone();
        // The ID number differs from the stored one in its last four digits, so the server must
        // refuse the change.
        changePhone(modify, newPhone, "pass123", "110101199001019999");
        Jobs.until(() -> "密码或身份证号错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        // The user stays under the old phone and nothing is stored under the new one.
        assertSame(user, server.store.users.get(user.phone));
        assertNull(server.store.users.get(newPhone));
    }
}
