package com.galmetra.qmsd.function.ui.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.github.florent37.camerafragment.CameraFragment;
import com.github.florent37.camerafragment.configuration.Configuration;
import com.github.florent37.camerafragment.listeners.CameraFragmentResultListener;
import com.github.florent37.camerafragment.listeners.CameraFragmentStateListener;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.FileUtil;

import java.io.File;

import top.talnerio.wallet.R;

/**
 * 录制视频页面，依赖框架：https://github.com/florent37/CameraFragment
 */
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, CameraFragmentStateListener, CameraFragmentResultListener {

    // ################################ static fields start
    // ################################ static fields finish

    // ################################ fields start
    private AppCompatTextView mTVTime;
    private AppCompatTextView mTVCancel;
    private AppCompatImageView mIVToggle;

    /**
     * Also used as the fragment tag when the camera fragment is added.
     */
    private final String TAG = getClass().getSimpleName();
    private Handler mHandler = new Handler();

    /**
     * Tracks recording locally. It flips right after each takePhotoOrCaptureVideo call, not from
     * the fragment's state callbacks.
     */
    private boolean isRecording = false;
    private boolean isCanceled = false;

    private CameraFragment cameraFragment;
    // ################################ fields finish

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both window calls come before super.onCreate, because requestWindowFeature throws if
        // content has already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_video_record);
    }

    @Override
    protected void initUI() {
        mTVTime = findViewById(R.id.videoRecordActivity_tv_time);
        mTVCancel = findViewById(R.id.videoRecordActivity_tv_cancel);
        mIVToggle = findViewById(R.id.videoRecordActivity_iv_toggle);

        mTVCancel.setOnClickListener(this);
        mIVToggle.setOnClickListener(this);

        // 视频模式、相机朝向及画质
        cameraFragment = CameraFragment.newInstance(new Configuration.Builder()
                .setMediaAction(100)
                .setCamera(6)
                .setMediaQuality(15)
                .build());
        // replace keeps a single camera fragment in the container.
        getSupportFragmentManager().beginTransaction().replace(R.id.videoRecordActivity_frameLayout, cameraFragment, TAG).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void saveInstanceState(Bundle outState) {
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v == mTVCancel) {
            cancelRecord();
        } else if (v == mIVToggle) {
            toggleRecord();
        }
    }

    // ************************** 开始或停止录制
    private void toggleRecord() {
        // The same call both starts and stops. While recording, passing null for the directory and
        // name stops the capture. Otherwise it starts writing to the video directory under the
        // name "authVideo".
        if (isRecording) {
            cameraFragment.takePhotoOrCaptureVideo(this, null, null);
            isRecording = false;
        } else {
            cameraFragment.takePhotoOrCaptureVideo(this, FileUtil.getVideoDir().getAbsolutePath(), "authVideo");
            isRecording = true;
        }

    }

    /**
     * Stops an active recording before finishing. No result is set here, so the caller receives
     * RESULT_CANCELED.
     */
    private void cancelRecord() {
        isCanceled = true;
        if (isRecording) {
            cameraFragment.takePhotoOrCaptureVideo(this, null, null);
        }
        finish();
    }

    // ########################## CameraFragmentStateListener 实现
    @Override
    public void onCurrentCameraBack() {
    }

    @Override
    public void onCurrentCameraFront() {

    }

    @Override
    public void onFlashAuto() {

    }

    @Override
    public void onFlashOn() {

    }

    @Override
    public void onFlashOff() {

    }

    // something is ready, recording can start
    @Override
    public void onCameraSetupForPhoto() {
    }

    @Override
    public void onCameraSetupForVideo() {
        Log.d(TAG, "onCameraSetupForVideo");
    }

    // ui has to display itself in photo mode
    @Override
    public void onRecordStatePhoto() {
    }

    // ui has to display itself in video mode, not recording
    @Override
    public void onRecordStateVideoReadyForRecord() {
        Log.d(TAG, "onRecordStateVideoReadyForRecord");
    }

    // ui has to display itself in video mode, recording
    @Override
    public void onRecordStateVideoInProgress() {
        Log.d(TAG, "onRecordStateVideoInProgress");
    }

    // used to rotate all your icons, each time the screen orientation changes
    @Override
    public void shouldRotateControls(int degrees) {
    }

    // ########################## CameraFragmentResultListener 实现
    @Override
    public void onVideoRecorded(final String filePath) {
        Log.d(TAG, "onVideoRecorded: path is " + filePath);
        // When canceled, the activity closes without setting a result, so the caller keeps its
        // previous video.
        if (isCanceled) {
            finish();
        } else {
            uiHandler.showProgressDialog("正在处理...", false);
            // The path is handed back with RESULT_OK only after this 2000 ms delay. The progress
            // dialog is shown for the whole wait.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uiHandler.dismissProgressDialog();
                    Intent intent = new Intent();
                    intent.putExtra("path", filePath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 2000);

        }
    }

    @Override
    public void onPhotoTaken(byte[] bytes, String filePath) {
    }

    @Override
    public void onStartVideoRecord(File outputFile) {
        Log.d(TAG, "onStartVideoRecord");
    }


    // VIDEO STOP
    @Override
    public void onStopVideoRecord() {
        Log.d(TAG, "onStopVideoRecord");
    }


}
