// Stand-in for florent37's CameraFragment library (com.github.florent37.camerafragment.listeners.
// CameraFragmentStateListener): the camera's state changes, with the callbacks the app implements.
package com.github.florent37.camerafragment.listeners;

import java.io.File;

public interface CameraFragmentStateListener {
    void onCurrentCameraBack();

    void onCurrentCameraFront();

    void onFlashAuto();

    void onFlashOn();

    void onFlashOff();

    void onCameraSetupForPhoto();

    void onCameraSetupForVideo();

    void onRecordStatePhoto();

    void onRecordStateVideoReadyForRecord();

    void onRecordStateVideoInProgress();

    void shouldRotateControls(int degrees);

    void onStartVideoRecord(File outputFile);

    void onStopVideoRecord();
}
