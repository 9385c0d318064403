/*
 * Drives VideoRecordActivity as a user would, start then stop or start then cancel, and reads the
 * result it sets. The record helper is shared with VideoAuthActivityTest, which passes the intent
 * the auth screen started; here it is given null.
 */
package com.galmetra.qmsd.function.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import top.talnerio.wallet.R;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Records a video on the screen the intent starts, as a user taps start and stop; the screen's result. */
    static VideoRecordActivity record(Intent start) {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class, start).setup().get();
        // The first tap starts recording, the second stops it.
        activity.findViewById(R.id.videoRecordActivity_iv_toggle).performClick();
        activity.findViewById(R.id.videoRecordActivity_iv_toggle).performClick();
        // Advances the main looper's clock by 3 s, so work posted with delays up to then runs
        // before the result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity;
    }

    @Test
    public void stoppedRecordingReturnsItsPath() {
        // No start intent is given here.
        VideoRecordActivity activity = record(null);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The path must name an existing file, not just be set.
        assertTrue(new File(shadowOf(activity).getResultIntent().getStringExtra("path")).isFile());
    }

    @Test
    public void cancelDuringRecordingReturnsNoVideo() {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        activity.findViewById(R.id.videoRecordActivity_iv_toggle).performClick();
        activity.findViewById(R.id.videoRecordActivity_tv_cancel).performClick();
        // The same 3 s as record, so posted work on the cancel path runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // A cancel leaves no result intent, which recordFrom in VideoAuthActivityTest reads as no
        // video.
        assertNull(shadowOf(activity).getResultIntent());
    }
}
