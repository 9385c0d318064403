/*
 * Drives the settings, change-password and suggestion screens under Robolectric and checks each
 * action's effect on the server's user, the app's cached user and the saved account. Each test
 * first signs in a new user through Jobs. It then builds the screen, either from the intent the
 * previous screen started or directly, clicks views, and polls with Jobs.until until the
 * asynchronous answer lands. Settings is started for a result so that its result code can be fed
 * back to the main screen after logout.
 */
package com.galmetra.qmsd.function.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.text;
import static com.galmetra.qmsd.Jobs.type;

import android.content.Intent;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.WebViewContentActivity;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.base.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Settings, change password, suggestion. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() {
        // The returned server is not kept; the call is made only for its effect, so the shared
        // server exists before any test signs in.
        StandInServer.shared();
    }

    @Test
    public void settingsOpenPasswordAndAboutClearTheCacheAndLogOut() throws Exception {
        Jobs.signIn(Jobs.newUser("pass123"));
        MainActivity main = Jobs.profileTab();
        shadowOf(main).clickMenuItem(R.id.tabProfileMenu_settings);
        // Settings is started for a result, and the intent is kept so that the same request can be
        // answered at the end with receiveResult.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A 2048-byte file in the cache directory gives the cache label a non-zero size to show
        // and gives the later clear something to remove.
        File cached = new File(main.getCacheDir(), "pictures.tmp");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The size appears only after an asynchronous count, so waiting for a KB reading shows
        // that the 2 KB file was counted before the clear is tested.
        Jobs.until(() -> text(settings, R.id.settingsActivity_tv_clearCache).endsWith("KB"));

        settings.findViewById(R.id.settingsActivity_tv_modifyPassword).performClick();
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.settingsActivity_tv_about).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebViewContentActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/html/about.html", about.getStringExtra("url"));
        settings.findViewById(R.id.settingsActivity_tv_clearCache).performClick();
        // After clearing, the label must read 0B and the seeded file must be gone.
        Jobs.until(() -> text(settings, R.id.settingsActivity_tv_clearCache).equals("0B"));
        assertFalse(cached.exists());

        settings.findViewById(R.id.settingsActivity_tv_logout).performClick();
        assertNull(ClientApplication.getInstance().getUserInfo());
        assertFalse(AccountsPreference.isAutoLogin(settings));
        // Feeds the settings result back to the main screen, which should then show the sign-in
        // label in place of the user's name.
        shadowOf(main).receiveResult(intent, shadowOf(settings).getResultCode(), null);
        assertEquals("登录/注册", text(main, R.id.tabProfileFragment_tv_userName));
    }

    /**
     * Builds a password screen with no intent, fills in the old password and the new one twice,
     * and submits; the caller must wait for the server's asynchronous answer.
     */
    private static ModifyPasswordActivity changePassword(String oldPassword, String newPassword) {
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.modifyPasswordActivity_et_oldPassword, oldPassword);
        type(modify, R.id.modifyPasswordActivity_et_password, newPassword);
        type(modify, R.id.modifyPasswordActivity_et_passwordConfirm, newPassword);
        modify.findViewById(R.id.modifyPasswordActivity_btn_submit).performClick();
        return modify;
    }

    @Test
    public void passwordIsChangedAfterTheServerChecksTheOldOne() {
        User user = Jobs.newUser("pass123");
        // The object returned by signIn gets the phone as its login name, so the saved account
        // read back at the end belongs to this user.
        Jobs.signIn(user).setLoginName(user.phone);
        ModifyPasswordActivity wrong = changePassword("nope", "new456");
        // The server must refuse a wrong old password: the screen stays open and the server's
        // password is still pass123.
        Jobs.until(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
        assertEquals("pass123", user.password);

        ModifyPasswordActivity modify = changePassword("pass123", "new456");
        Jobs.until(modify::isFinishing);
        assertEquals("new456", user.password);
        // Success also rewrites the password in the saved account, not only on the server.
        assertEquals("new456", AccountsPreference.getPreAccount(modify).getPassword());
    }

    @Test
    public void suggestionIsStoredForTheUser() {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_suggestion).performClick();
        // The suggestion screen is built from the intent that the profile tab's suggestion entry
        // started.
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        type(suggestion, R.id.suggestionActivity_et_content, "希望增加夜间模式");
        suggestion.findViewById(R.id.suggestionActivity_btn_submit).performClick();
        Jobs.until(suggestion::isFinishing);
        // The submitted text must be the first suggestion stored on the server's user.
        assertEquals("希望增加夜间模式", user.suggestions.get(0));
    }
}
