/*
 * Checks that GetPicturesView on OtherAuthActivity keeps the names of picked pictures when the
 * activity is recreated. A 40 x 30 PNG is written to the cache directory and fed to the view as a
 * gallery result. The test waits for compression, then recreates the activity and reads the name
 * from the new view.
 */
package com.galmetra.qmsd.common.ui.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.galmetra.qmsd.common.widget.GetPicturesView;
import com.galmetra.qmsd.function.ui.auth.OtherAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import top.talnerio.wallet.R;

@RunWith(RobolectricTestRunner.class)
public class GetPicsActivityTest {

    @Before
    public void mountStorage() {
        // Set before each test so the screen sees external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void recreatedScreenKeepsPictureNames() throws Exception {
        ActivityController<OtherAuthActivity> controller = Robolectric.buildActivity(OtherAuthActivity.class).setup();
        File picture = new File(controller.get().getCacheDir(), "report.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GetPicturesView view = controller.get().findViewById(R.id.otherAuthActivity_getPicturesView1);
        view.addPicture(view.getRequestCodeFromGallery(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // At most 100 rounds of 20 ms sleep, about 2 s; if compression has not finished by then,
        // the test goes on anyway. Idling the main looper each round runs work posted to it.
        for (int i = 0; i < 100 && !view.isAllCompressed(false); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        controller.recreate();
        // Looked up again, because the earlier reference belongs to the destroyed instance.
        view = controller.get().findViewById(R.id.otherAuthActivity_getPicturesView1);
        assertEquals("report.png", view.getPicList().get(0).getPicName());
    }
}
