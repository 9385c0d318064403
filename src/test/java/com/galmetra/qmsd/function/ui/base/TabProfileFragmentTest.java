/*
 * Checks the profile tab of MainActivity and the screens it opens. It covers the user header with
 * its refresh and logout, an avatar picked from a gallery and uploaded, the about screen's
 * version, and the QR code screen. Server state is changed on the User object, and refreshes are
 * triggered by pausing and resuming the activity. Native graphics mode gives bitmaps real pixels,
 * which the PNG written for the avatar and the QR decoding depend on.
 */
package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.galmetra.qmsd.Jobs.text;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;

import com.galmetra.qmsd.Jobs;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.ui.profile.AboutActivity;
import com.galmetra.qmsd.function.ui.profile.QRCodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.StandInServer;
import backend.User;
import top.talnerio.wallet.R;

/** Profile tab, avatar, about, QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabProfileFragmentTest {

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    /**
     * Sets up the controller it is given rather than building one, so the caller keeps the
     * controller for later lifecycle calls; idling the main looper lets the tab finish what
     * selecting it posted.
     */
    private static MainActivity openProfileTab(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void headerShowsTheServersUserAfterRefreshAndLogoutClearsIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity main = openProfileTab(controller);
        // Before sign-in the header shows the login prompt and a balance of 0.00.
        assertEquals("登录/注册", text(main, R.id.tabProfileFragment_tv_userName));
        assertEquals("0.00", text(main, R.id.tabProfileFragment_tv_balance));

        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        user.balance = 88.5;
        // Pause and resume make the tab ask the server again; the new balance then shows as 88.5,
        // not padded to two decimals.
        controller.pause().resume();
        Jobs.until(() -> text(main, R.id.tabProfileFragment_tv_balance).equals("88.5"));
        assertEquals(user.nickName, text(main, R.id.tabProfileFragment_tv_userName));

        main.findViewById(R.id.tabProfileFragment_tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bottomConfirmDialog_btn_confirm).performClick();
        assertEquals("登录/注册", text(main, R.id.tabProfileFragment_tv_userName));
        assertEquals("0.00", text(main, R.id.tabProfileFragment_tv_balance));
        // Logout also clears the cached user in ClientApplication and turns off auto login, not
        // only the header.
        assertNull(ClientApplication.getInstance().getUserInfo());
        assertFalse(AccountsPreference.isAutoLogin(main));

        // signed out while the refresh is on its way: the server answers after the logout
        Jobs.signIn(user);
        // Holding the store's lock keeps the refresh unanswered until after the logout; the checks
        // below require that its late answer does not bring the user back.
        synchronized (StandInServer.shared().store) {
            controller.pause().resume();
            main.findViewById(R.id.tabProfileFragment_tv_logout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bottomConfirmDialog_btn_confirm).performClick();
        }
        Jobs.settle();
        assertNull(ClientApplication.getInstance().getUserInfo());
        assertEquals("登录/注册", text(main, R.id.tabProfileFragment_tv_userName));
    }

    @Test
    public void avatarPickedFromTheGalleryIsKeptByTheServerAndShown() throws Exception {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        MainActivity main = Jobs.profileTab();
        // Registering an activity for ACTION_PICK on images lets the pick intent resolve, as it
        // would on a device with a gallery app.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "gallery.Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        File picture = new File(main.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 300 by 240 orange PNG is written to the cache dir to serve as the picked picture.
            Bitmap bitmap = Bitmap.createBitmap(300, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(255, 160, 0));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogGetPicSource_tv_fromGallery).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick result hands back a file URI for that picture.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ImageView avatar = main.findViewById(R.id.tabProfileFragment_iv_userAvatar);
        // The avatar view only holds a RoundedBitmapDrawable after the picked picture has been
        // handled, so the test waits on it before checking the upload.
        Jobs.until(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(user.avatar, ClientApplication.getInstance().getUserInfo().getAvatar());
        // The stored picture is 200 pixels wide, not the 300 it was written at, so it was resized
        // on its way to the server.
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(user.avatarPicture)).getWidth());

        // a picture whose file name has no extension
        String first = user.avatar;
        // Moving the file to a name with no dot checks that the upload does not depend on a file
        // extension; the wait passes once the server's avatar differs from the first upload.
        File noSuffix = new File(Files.createTempDirectory("pictures").toFile(), "me");
        picture.renameTo(noSuffix);
        main.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogGetPicSource_tv_fromGallery).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(noSuffix)));
        Jobs.until(() -> !first.equals(user.avatar));
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_about).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        // The version string is matched exactly, including the double space.
        assertEquals("Version  1.0.0", text(about, R.id.aboutActivity_version));
    }

    @Test
    public void qrCodeHoldsTheUsersInvitationLink() throws Exception {
        User user = Jobs.newUser("pass123");
        Jobs.signIn(user);
        MainActivity main = Jobs.profileTab();
        main.findViewById(R.id.tabProfileFragment_tv_QRCode).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();

        // The QR image's pixels are read as ARGB ints and passed to ZXing; HybridBinarizer turns
        // them to black and white, and QRCodeReader decodes the text.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrCodeActivity_iv_qrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // The decoded text must equal the invitationShareUrl the server holds for this user.
        assertEquals(user.invitationShareUrl, new QRCodeReader().decode(image).getText());
    }
}
