package com.galmetra.qmsd.function.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.profile.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.StandInServer;
import top.talnerio.wallet.R;

@RunWith(RobolectricTestRunner.class)
public class TabProfileFragmentTest {

    @Before
    public void setUp() {
        StandInServer.shared();
    }

    @Test
    public void settingsMenuOpensSettingsForTheLogoutResult() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(main).clickMenuItem(R.id.tabProfileMenu_settings));

        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void avatarTapOfSignedInUserOffersCameraOrGallery() {
        ClientApplication.getInstance().setUserInfo(new UserInfo());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setPageIndex(MainActivity.TAB_INDEX_PROFILE);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tabProfileFragment_iv_userAvatar).performClick();

        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogGetPicSource_tv_fromCamera));
    }
}
