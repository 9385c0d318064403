package com.galmetra.qmsd.function.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.GetPicsActivity;
import com.galmetra.qmsd.common.utils.FileUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import top.talnerio.wallet.R;

/**
 * 视频认证
 */
public class VideoAuthActivity extends GetPicsActivity implements View.OnClickListener {

    // ################################ static fields start
    private static final int REQUEST_CODE_RECORD_VIDEO = 0x00000011;
    // ################################ static fields finish

    // ################################ fields start
    private AppCompatImageView mIVAdd;
    private AppCompatImageView mIVThumbnail;
    private AppCompatImageView mIVPlay;
    private AppCompatTextView mTVAdd;
    private AppCompatTextView mTVRecordAgail;


    /**
     * Stays empty until a recording returns with RESULT_OK. It decides which state updateView
     * shows and whether submit does anything.
     */
    private String videoPath;

    // ################################ fields finish

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_video_auth);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.videoAuthActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIVAdd = findViewById(R.id.videoAuthActivity_iv_addVideo);
        mIVAdd.setOnClickListener(this);
        mIVThumbnail = findViewById(R.id.videoAuthActivity_iv_thumbnail);
        mIVThumbnail.setOnClickListener(this);
        mIVPlay = findViewById(R.id.videoAuthActivity_iv_play);
        mIVPlay.setOnClickListener(this);
        mTVAdd = findViewById(R.id.videoAuthActivity_tv_addVideo);
        mTVAdd.setOnClickListener(this);
        mTVRecordAgail = findViewById(R.id.videoAuthActivity_tv_recordAgain);
        mTVRecordAgail.setOnClickListener(this);
        findViewById(R.id.videoAuthActivity_btn_submit).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Nothing has been recorded yet, so this shows the add state.
        updateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoAuthActivity_iv_addVideo:
            case R.id.videoAuthActivity_tv_addVideo:
                // Both add controls and the record-again text use the same request code, which
                // onActivityResult checks.
                ActivitySwitcher.startActivityForResult(this, VideoRecordActivity.class, REQUEST_CODE_RECORD_VIDEO, null, false);
                break;
            case R.id.videoAuthActivity_iv_thumbnail:
            case R.id.videoAuthActivity_iv_play:
                // 点击查看视频
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Builds a file URI from videoPath. The thumbnail and play icon are visible only
                // after updateView has seen a path.
                File file = new File(videoPath);
                intent.setDataAndType(Uri.fromFile(file), "video/mp4");
                startActivity(intent);
                break;
            case R.id.videoAuthActivity_tv_recordAgain:
                // 点击重新录制
                ActivitySwitcher.startActivityForResult(this, VideoRecordActivity.class, REQUEST_CODE_RECORD_VIDEO, null, false);
                break;
            case R.id.videoAuthActivity_btn_submit:
                // Submit does nothing until a video path exists.
                if (!TextUtils.isEmpty(videoPath)) {
                    doSubmit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves videoPath unchanged, so backing out of a
        // re-record keeps the earlier video.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_RECORD_VIDEO:
                    // The recorded file's path arrives in the "path" extra of the result.
                    videoPath = data.getStringExtra("path");
                    Log.d(TAG, videoPath);

                    updateView();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Switches between the empty state and the recorded state. In the empty state the record-again
     * text is INVISIBLE rather than GONE, so it keeps its layout space while hidden.
     */
    public void updateView() {
        if (TextUtils.isEmpty(videoPath)) {
            mIVPlay.setVisibility(View.GONE);
            mIVThumbnail.setVisibility(View.GONE);
            mIVAdd.setVisibility(View.VISIBLE);
            mTVAdd.setVisibility(View.VISIBLE);
            mTVRecordAgail.setVisibility(View.INVISIBLE);
            mTVRecordAgail.setText("查看示例");
        } else {
            mIVPlay.setVisibility(View.VISIBLE);
            mIVThumbnail.setVisibility(View.VISIBLE);
            // Scales the MINI_KIND frame to 300 x 300 for the image view.
            mIVThumbnail.setImageBitmap(getVideoThumbnail(videoPath, 300, 300, MediaStore.Images.Thumbnails.MINI_KIND));
            mIVAdd.setVisibility(View.GONE);
            mTVAdd.setVisibility(View.GONE);
            mTVRecordAgail.setVisibility(View.VISIBLE);
            mTVRecordAgail.setText("重新录制");
        }
    }

    /**
     * 通过ThumbnailUtils获取视频缩略图
     *
     * @param videoPath 视频存放位置
     * @param kind      The kind of thumbnail which can be either
     *                  MINI_KIND: 512 x 384, or
     *                  MICRO_KIND: 96 x 96
     */
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // 获取视频的缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // OPTIONS_RECYCLE_INPUT recycles the first bitmap, so only the returned one may be used.
        // If createVideoThumbnail returns null, this returns null and the image view is cleared.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 通过MediaMetadataRetriever 获取视频缩略图
     *
     * @param videoPath 视频存放位置
     * @return 缩略图
     */
    private Bitmap getVideoThumbnail2(String videoPath) {
        Bitmap bitmap = null;
        // 需要实例化这个类对象
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // 设置数据源
        media.setDataSource(videoPath);
        media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // MediaMetadataRetriever 是android中定义好的一个类，提供了统一
        // 的接口，用于从输入的媒体文件中取得帧和元数据；
        // 这里取第1毫秒附近的关键帧
        bitmap = media.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        // Frees the retriever's native resources. The extracted frame is a separate bitmap and
        // stays usable.
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reads the whole video into memory as Base64 before posting. Base64 grows the data by a
     * third, so a 3 MB file becomes a 4 MB string. The parameter head is also copied into the data
     * map under "head".
     */
    private void doSubmit() {
        Parameter parameter = new Parameter();
        HashMap<String, Object> map = new HashMap<>();
        map.put("head", parameter.getHead());
        String base64 = FileUtil.file2Base64(videoPath);
        map.put("videoTest", "testStr");
        map.put("video", base64);
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_AUTH_VIDEO, parameter,
                new NetworkCallBack() {
                    @Override
                    public void onStart() {
                        uiHandler.showProgressDialog("正在提交...", false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        uiHandler.dismissProgressDialog();
                        // The activity closes only on success. On failure videoPath is kept, so
                        // the user can submit again.
                        finish();
                    }

                    @Override
                    public void onFail(NetworkStatus status) {
                        uiHandler.dismissProgressDialog();
                        processNetWorkFailed(status, true, false);
                    }
                });
    }

}
