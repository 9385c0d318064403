/*
 * Robolectric tests of VideoAuthActivity's record-and-submit flow against the signed-in user on
 * the server. recordFrom taps a record control and runs, through VideoRecordActivityTest.record,
 * the VideoRecordActivity the tap starts. It then registers media metadata for the resulting file
 * and hands the result back, so the screen can build its thumbnail. The tests check the screen's
 * views and, after submit, the video bytes and state the server stored.
 */
package com.galmetra.qmsd.function.ui.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.galmetra.qmsd.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

import backend.User;
import top.talnerio.wallet.R;

/** Video auth: a recording from VideoRecordActivity, its thumbnail, the submit the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class VideoAuthActivityTest {

    private User user;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        user = Jobs.newUser("pass123");
        Jobs.signIn(user);
    }

    /** Taps the view, records on the screen that opens and hands its result back; the recording's path. */
    private static String recordFrom(VideoAuthActivity auth, int viewId) {
        auth.findViewById(viewId).performClick();
        // The tap must start VideoRecordActivity for a result; that intent is passed on, so the
        // recording screen starts as the auth screen asked.
        ShadowActivity.IntentForResult started = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(VideoRecordActivity.class.getName(), started.intent.getComponent().getClassName());
        VideoRecordActivity record = VideoRecordActivityTest.record(started.intent);
        // No result intent means nothing was recorded, and no metadata is registered.
        if (shadowOf(record).getResultIntent() != null) {
            // The recording as the device's media framework reads it: 320 x 240, 1 s, a frame mid-way.
            String path = shadowOf(record).getResultIntent().getStringExtra("path");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(0x46, 0x82, 0xB4));
            // The frame time is in microseconds: 500,000 µs is 500 ms, half of the 1000 ms
            // duration.
            ShadowMediaMetadataRetriever.addFrame(path, 500_000, frame);
        }
        // Metadata is registered before the result is delivered, so it is there when the screen
        // reads the file.
        shadowOf(auth).receiveResult(started.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        // The recording's path, or null when the recording screen gave no result intent.
        return shadowOf(record).getResultIntent() == null ? null : shadowOf(record).getResultIntent().getStringExtra("path");
    }

    @Test
    public void recordedVideoIsSubmittedAndAwaitsApproval() throws Exception {
        VideoAuthActivity auth = Robolectric.buildActivity(VideoAuthActivity.class).setup().get();
        String path = recordFrom(auth, R.id.videoAuthActivity_iv_addVideo);

        assertEquals(View.VISIBLE, auth.findViewById(R.id.videoAuthActivity_iv_thumbnail).getVisibility());
        assertNotNull(((BitmapDrawable) ((AppCompatImageView) auth.findViewById(R.id.videoAuthActivity_iv_thumbnail)).getDrawable()).getBitmap());
        // After a recording, the retake label shows its text.
        assertEquals("重新录制", ((AppCompatTextView) auth.findViewById(R.id.videoAuthActivity_tv_recordAgain)).getText().toString());
        auth.findViewById(R.id.videoAuthActivity_btn_submit).performClick();
        Jobs.until(auth::isFinishing);
        assertEquals(1, user.videoAuthState);
        // The server keeps the recorded file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), user.video);
    }

    @Test
    public void submitWaitsForAVideoAndACancelledRetakeKeepsTheFirst() {
        VideoAuthActivity auth = Robolectric.buildActivity(VideoAuthActivity.class).setup().get();
        auth.findViewById(R.id.videoAuthActivity_btn_submit).performClick();
        // Without a video, submit opens no dialog.
        assertNull("nothing is sent", ShadowDialog.getLatestDialog());

        // This time the text add control starts the recording; the first test uses the image one.
        String first = recordFrom(auth, R.id.videoAuthActivity_tv_addVideo);
        auth.findViewById(R.id.videoAuthActivity_tv_recordAgain).performClick();
        Intent retake = shadowOf(auth).getNextStartedActivityForResult().intent;
        // Cancelled with no data; the retake screen itself is never run.
        shadowOf(auth).receiveResult(retake, Activity.RESULT_CANCELED, null);
        auth.findViewById(R.id.videoAuthActivity_btn_submit).performClick();
        Jobs.until(auth::isFinishing);
        assertEquals(1, user.videoAuthState);
        // The same length as the first file shows the first recording was still the one sent.
        assertEquals(new File(first).length(), user.video.length);
    }
}
