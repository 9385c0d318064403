/*
 * Robolectric tests of OtherAuthActivity against the signed-in user on the server. They cover the
 * sample-picture link, the platform account fields, and a credit-report picture picked through the
 * screen's own gallery flow. pickFromGallery walks that flow end to end and waits for compression
 * before either test submits. After submit, the tests read the server's User record: the auth
 * state, the accounts it stored and the report bytes.
 */
package com.galmetra.qmsd.function.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.type;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.widget.GetPicturesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import backend.User;
import top.talnerio.wallet.R;

/** Other auth: platform accounts and credit-report pictures from the gallery, the sample picture. */
@RunWith(RobolectricTestRunner.class)
public class OtherAuthActivityTest {

    private User user;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "PickActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    /** Picks a 400 x 300 picture in the gallery, as a user does from the picture view's add button. */
    private static void pickFromGallery(OtherAuthActivity activity) throws Exception {
        File picture = new File(activity.getCacheDir(), "report.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GetPicturesView view = activity.findViewById(R.id.otherAuthActivity_getPicturesView1);
        // The add button opens a two-item source dialog; its second item is the gallery.
        view.findViewById(R.id.getPicturesView_tv_add).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        sources.findViewById(R.id.bottomSelectorDialogWithTwoItems_btn_item2).performClick();
        // The pick is captured, not run; the result below is handed back as if the gallery had
        // returned the file.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The helper returns only once the view reports all its pictures compressed.
        Jobs.until(() -> view.isAllCompressed(false));
    }

    @Test
    public void accountsAndCreditReportAreSubmittedAndAwaitApproval() throws Exception {
        OtherAuthActivity activity = Robolectric.buildActivity(OtherAuthActivity.class).setup().get();
        activity.findViewById(R.id.otherAuthActivity_tv_viewModel1).performClick();
        assertEquals(ModelPicPreviewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        type(activity, R.id.otherAuthActivity_et_fqlAccount, "fql_zhang");
        type(activity, R.id.otherAuthActivity_et_fqlPassword, "secret");
        pickFromGallery(activity);
        activity.findViewById(R.id.otherAuthActivity_btn_submit).performClick();

        Jobs.until(activity::isFinishing);
        assertEquals(1, user.otherAuthState);
        // Only the account name is stored, keyed "fql"; the password typed above does not appear
        // in the map.
        assertEquals(Collections.singletonMap("fql", "fql_zhang"), user.otherAccounts);
        assertEquals(1, user.creditReports.size());
        // The stored report's first two bytes are checked against fixed values, not against the
        // bytes of the picked file.
        assertEquals((byte) 0xFF, user.creditReports.get(0)[0]);
        assertEquals((byte) 0xD8, user.creditReports.get(0)[1]);
    }

    @Test
    public void anAccountWithoutPasswordIsNotEnoughButAPictureIs() throws Exception {
        OtherAuthActivity activity = Robolectric.buildActivity(OtherAuthActivity.class).setup().get();
        type(activity, R.id.otherAuthActivity_et_mxdAccount, "mxd_zhang");
        activity.findViewById(R.id.otherAuthActivity_btn_submit).performClick();
        // An account without its password stops submit before any dialog opens; Robolectric clears
        // dialogs between tests, so null means none was shown here.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        pickFromGallery(activity);
        activity.findViewById(R.id.otherAuthActivity_btn_submit).performClick();
        Jobs.until(activity::isFinishing);
        assertEquals(1, user.otherAuthState);
        // The half-filled mxd account is dropped, so the map is empty, while the picture alone is
        // enough to pass.
        assertEquals(Collections.emptyMap(), user.otherAccounts);
    }
}
