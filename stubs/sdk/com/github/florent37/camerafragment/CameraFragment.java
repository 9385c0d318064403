// Stand-in for florent37's CameraFragment library (com.github.florent37.camerafragment.CameraFragment).
// The camera is a device and is not rebuilt: the fragment shows a plain preview area, and a recording
// is a small placeholder file written when it stops.
package com.github.florent37.camerafragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraFragment extends Fragment {
    private static final String ARG_CONFIGURATION = "configuration";

    /** The file of the recording in progress, null while not recording. */
    private File outputFile;

    public static CameraFragment newInstance(Configuration configuration) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View preview = new View(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    /**
     * Starts recording to <directoryPath>/<fileName>.mp4; the next call stops it (its directory and
     * name are not used), writes the file and reports its path on the main thread.
     */
    public void takePhotoOrCaptureVideo(final CameraFragmentResultListener resultListener, String directoryPath, String fileName) {
        if (outputFile == null) {
            outputFile = new File(directoryPath, fileName + ".mp4");
            return;
        }
        final File recorded = outputFile;
        outputFile = null;
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            out.write("placeholder video".getBytes("UTF-8"));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultListener.onVideoRecorded(recorded.getAbsolutePath());
            }
        });
    }
}
