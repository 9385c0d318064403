/*
 * Lets the user add pictures from the camera or gallery up to maxPicNum, shows them as thumbnails
 * and prepares each one as a downscaled JPEG file plus Base64. addPicture appends a PicFile to
 * mPicList and an empty thumbnail slot at the same index in mLLPics; compress then works on a new
 * thread and posts onCompressed back to fill the slot. mPicList and the thumbnail slots must stay
 * index-aligned, which is why removal and restore change both. Callers check isAllCompressed
 * before reading getImageBase64List.
 */
package com.galmetra.qmsd.common.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmetra.qmsd.common.entity.PicFile;
import com.galmetra.qmsd.common.ui.base.DialogUtil;
import com.galmetra.qmsd.common.utils.BitmapUtil;
import com.galmetra.qmsd.common.utils.DateUtil;
import com.galmetra.qmsd.common.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import top.talnerio.wallet.R;

/**
 * 选择图片控件：通过宿主Activity拍照或从相册选取图片，显示缩略图，
 * 并把每张图片压缩到FileUtil.getTempPicsDir()，以Base64交给调用方。
 * 宿主Activity需在onActivityResult中把对应请求码的结果交给addPicture()（见GetPicsActivity）
 */
public class GetPicturesView extends LinearLayout implements View.OnClickListener {

    /** 图片来源：拍照或相册 */
    public static final int PIC_RESOURCE_MODE_ALL = 0;
    /** 图片来源：仅拍照 */
    public static final int PIC_RESOURCE_MODE_CAMERA = 1;
    /** 图片来源：仅相册 */
    public static final int PIC_RESOURCE_MODE_GALLERY = 2;

    /**
     * Default cap; setMaxPicNum changes it and re-checks the add button.
     */
    private static final int DEFAULT_MAX_PIC_NUM = 6;
    /** 压缩后图片的最大宽高(px) */
    private static final int COMPRESS_SIZE = 1024;
    /** 缩略图边长(dp) */
    private static final int THUMBNAIL_SIZE = 72;

    /**
     * Both request codes are 0 until the host sets them; when they are equal, addPicture takes the
     * camera branch, because it checks that one first.
     */
    private int requestCodeFromCamera;
    private int requestCodeFromGallery;
    private int maxPicNum = DEFAULT_MAX_PIC_NUM;
    private int pictureResourceMode = PIC_RESOURCE_MODE_ALL;
    /** 拍照结果写入的文件 */
    private File cameraImgFile;

    private List<PicFile> mPicList = new ArrayList<>();

    /** 缩略图依次排列，最后一个子View是添加按钮 */
    private LinearLayout mLLPics;
    private View mAddView;
    private int thumbnailSize;
    /**
     * Created on the thread that builds the view, so Runnables posted from compress run on that
     * thread.
     */
    private Handler mHandler = new Handler();

    public GetPicturesView(Context context) {
        this(context, null);
    }

    public GetPicturesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_get_pictures, this, true);
        mLLPics = findViewById(R.id.getPicturesView_ll_pics);
        mAddView = findViewById(R.id.getPicturesView_tv_add);
        mAddView.setOnClickListener(this);
        // 72dp converted to pixels, e.g. 216px at density 3.0; the cast truncates rather than
        // rounds.
        thumbnailSize = (int) (THUMBNAIL_SIZE * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onClick(View v) {
        if (v == mAddView) {
            if (pictureResourceMode == PIC_RESOURCE_MODE_CAMERA) {
                getPicFromCamera();
            } else if (pictureResourceMode == PIC_RESOURCE_MODE_GALLERY) {
                getPicFromGallery();
            } else {
                // Casts the context to Activity, so the view must be inflated with an Activity
                // context or this throws ClassCastException; the camera and gallery paths cast the
                // same way.
                new DialogUtil((Activity) getContext()).showBottomTwoItemsSelectorDialog("拍照", "从相册选择", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPicFromCamera();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPicFromGallery();
                    }
                });
            }
        }
    }

    private void getPicFromCamera() {
        // 拍照结果保存在FileUtil.getTempPicsDir()，需要外部存储
        if (!FileUtil.isExternalStorageExit()) {
            showToast("sd卡不存在,无法使用相机拍照");
            return;
        }
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            showToast("未发现可用拍照应用");
            return;
        }

        //临时图片文件,用于保存拍照结果
        int random = (int) (Math.random() * 900 + 100);
        String fileName = DateUtil.getNowTimeStr(true, DateUtil.CONNECTOR_NONE, DateUtil.ELEMENT_TYPE_YMD_HMS) + random;
        cameraImgFile = new File(FileUtil.getTempPicsDir(), fileName + ".jpg");
        // Any leftover file with that name is replaced by a fresh empty one before the camera
        // writes to it.
        if (cameraImgFile.exists()) {
            cameraImgFile.delete();
        }
        try {
            cameraImgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The camera writes the full photo into this file, so addPicture takes the path from
        // cameraImgFile and not from the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImgFile));
        // addPicture reads cameraImgFile when the result returns, so if the view is rebuilt in
        // between, the file must be put back with setCameraImgFile.
        activity.startActivityForResult(intent, requestCodeFromCamera);
    }

    private void getPicFromGallery() {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            showToast("未发现可选择照片的应用");
            return;
        }
        activity.startActivityForResult(intent, requestCodeFromGallery);
    }

    /**
     * 处理拍照或相册返回的结果：加入图片列表并开始压缩
     */
    public void addPicture(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped, and so is any result that arrives once the list is full,
        // e.g. a seventh picture under the default cap of 6.
        if (resultCode != Activity.RESULT_OK || mPicList.size() >= maxPicNum) {
            return;
        }
        String path = null;
        // For camera results the path is the file prepared in getPicFromCamera; the Intent's data
        // is ignored.
        if (requestCode == requestCodeFromCamera) {
            if (cameraImgFile != null) {
                path = cameraImgFile.getAbsolutePath();
            }
        } else if (requestCode == requestCodeFromGallery) {
            if (data != null && data.getData() != null) {
                path = getPathFromUri(data.getData());
            }
        }
        if (TextUtils.isEmpty(path)) {
            showToast("获取图片失败");
            return;
        }

        // The list entry and its thumbnail slot are added before compression, so the slot shows
        // its gray background until onCompressed sets the image.
        PicFile pic = new PicFile();
        pic.setPicName(new File(path).getName());
        pic.setPicLocalPath(path);
        mPicList.add(pic);
        addThumbnail();
        updateAddView();
        compress(pic);
    }

    /**
     * file地址直接取路径，content地址从媒体库的DATA列读取
     */
    private String getPathFromUri(Uri uri) {
        // file URIs map straight to a path and content URIs are looked up in the media store; any
        // other scheme or an empty cursor yields null, which makes addPicture show a failure
        // toast.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equals(uri.getScheme())) {
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = getContext().getContentResolver();
            Cursor cursor = resolver.query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 在子线程缩小图片并保存到临时目录，完成后回到主线程更新状态和缩略图
     */
    private void compress(final PicFile pic) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Decoding, writing and encoding all happen here, off the main thread; results
                // reach the view only through mHandler.
                final Bitmap bmp = BitmapUtil.compressImageXY(pic.getPicLocalPath(), COMPRESS_SIZE, COMPRESS_SIZE);
                File compressedFile = null;
                String base64 = null;
                Bitmap thumbnail = null;
                File dir = FileUtil.getTempPicsDir();
                // If the image can't be decoded or there is no temp directory, every result stays
                // null and onCompressed drops the picture.
                if (bmp != null && dir != null) {
                    try {
                        // createTempFile adds a unique part to the name, so repeated compressions
                        // never overwrite each other.
                        compressedFile = File.createTempFile("compressed_", ".jpg", dir);
                        BitmapUtil.saveBitmapToFile(bmp, compressedFile);
                        base64 = BitmapUtil.encodeBitmapToBase64Str(bmp);
                        thumbnail = ThumbnailUtils.extractThumbnail(bmp, thumbnailSize, thumbnailSize);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Only createTempFile can throw here; clearing compressedFile marks the
                        // picture as failed.
                        compressedFile = null;
                    }
                }
                // Copied into final locals so the posted Runnable can capture them.
                final String compressedPath = compressedFile == null ? null : compressedFile.getAbsolutePath();
                final String base64Str = base64;
                final Bitmap thumbnailBmp = thumbnail;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCompressed(pic, compressedPath, base64Str, thumbnailBmp);
                    }
                });
            }
        }).start();
    }

    private void onCompressed(PicFile pic, String compressedPath, String base64Str, Bitmap thumbnail) {
        // Looked up again because an earlier picture may have failed and been removed in the
        // meantime, which shifts the indices.
        int index = mPicList.indexOf(pic);
        // 压缩期间图片列表已被替换(状态还原)，结果作废
        if (index < 0) {
            return;
        }
        if (compressedPath == null) {
            // 读不出的图片不保留
            mPicList.remove(index);
            // The same index is valid for the slot because the list and the slots are kept
            // aligned.
            mLLPics.removeViewAt(index);
            // Freeing a place may bring the add button back.
            updateAddView();
            showToast("图片处理失败");
            return;
        }
        pic.setPicCompressedPath(compressedPath);
        pic.setBase64Str(base64Str);
        // From here isAllCompressed counts this picture as done.
        pic.setCompressedOver(true);
        ((ImageView) mLLPics.getChildAt(index)).setImageBitmap(thumbnail);
    }

    /**
     * 在添加按钮前加一个缩略图位置，图片在压缩完成后显示
     */
    private AppCompatImageView addThumbnail() {
        AppCompatImageView imageView = new AppCompatImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_light));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
        params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.margin_small);
        // Inserting before the last child keeps the add button at the end and makes slot i match
        // mPicList entry i.
        mLLPics.addView(imageView, mLLPics.getChildCount() - 1, params);
        return imageView;
    }

    private void updateAddView() {
        // Hides the button once the count reaches the cap, e.g. 6 pictures with maxPicNum 6;
        // lowering the cap below the current count hides it without removing any pictures.
        mAddView.setVisibility(mPicList.size() >= maxPicNum ? View.GONE : View.VISIBLE);
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 所有图片是否都已压缩完毕
     *
     * @param showToast 未完成时是否提示
     */
    public boolean isAllCompressed(boolean showToast) {
        // An empty list counts as fully compressed and returns true.
        for (PicFile pic : mPicList) {
            if (!pic.isCompressedOver()) {
                if (showToast) {
                    showToast("图片正在处理，请稍候");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 压缩后图片的Base64集合，调用前先用isAllCompressed()确认压缩完毕
     */
    public List<String> getImageBase64List() {
        List<String> list = new ArrayList<>();
        for (PicFile pic : mPicList) {
            // 还原的图片只保存了压缩文件的路径，Base64从文件重新生成
            if (TextUtils.isEmpty(pic.getBase64Str())) {
                // Restored entries have no Base64, so it is rebuilt once from the compressed file
                // and cached on the PicFile; if that file can't be decoded, the entry is null.
                pic.setBase64Str(BitmapUtil.encodeBitmapToBase64Str(BitmapFactory.decodeFile(pic.getPicCompressedPath())));
            }
            list.add(pic.getBase64Str());
        }
        return list;
    }

    /**
     * 还原保存的图片：已压缩的直接显示压缩文件，未压缩完的重新压缩
     */
    public void setSavedInstancePics(List<PicFile> pics) {
        // Takes a copy of the given list; compressions still running for the old list won't find
        // their PicFile here.
        mPicList = new ArrayList<>(pics);
        // Clears every thumbnail except the trailing add button, then builds one slot per restored
        // picture.
        mLLPics.removeViews(0, mLLPics.getChildCount() - 1);
        for (PicFile pic : mPicList) {
            AppCompatImageView imageView = addThumbnail();
            // The picture is shown directly only when it is marked done and its compressed file
            // still exists; otherwise the flag is reset and compression starts again from the
            // original path.
            if (pic.isCompressedOver() && !TextUtils.isEmpty(pic.getPicCompressedPath()) && new File(pic.getPicCompressedPath()).exists()) {
                // Decoded at thumbnail size; if compressImageXY returns null the slot stays gray.
                imageView.setImageBitmap(BitmapUtil.compressImageXY(pic.getPicCompressedPath(), thumbnailSize, thumbnailSize));
            } else {
                pic.setCompressedOver(false);
                compress(pic);
            }
        }
        updateAddView();
    }

    public List<PicFile> getPicList() {
        return mPicList;
    }

    public int getRequestCodeFromCamera() {
        return requestCodeFromCamera;
    }

    public void setRequestCodeFromCamera(int requestCodeFromCamera) {
        this.requestCodeFromCamera = requestCodeFromCamera;
    }

    public int getRequestCodeFromGallery() {
        return requestCodeFromGallery;
    }

    public void setRequestCodeFromGallery(int requestCodeFromGallery) {
        this.requestCodeFromGallery = requestCodeFromGallery;
    }

    public File getCameraImgFile() {
        return cameraImgFile;
    }

    public void setCameraImgFile(File cameraImgFile) {
        this.cameraImgFile = cameraImgFile;
    }

    public int getMaxPictureNum() {
        return maxPicNum;
    }

    public void setMaxPicNum(int maxPicNum) {
        this.maxPicNum = maxPicNum;
        updateAddView();
    }

    public int getPictureResourceMode() {
        return pictureResourceMode;
    }

    /**
     * Takes effect on the next add-button click; any value other than CAMERA or GALLERY behaves
     * like ALL.
     */
    public void setPictureResourceMode(int pictureResourceMode) {
        this.pictureResourceMode = pictureResourceMode;
    }
}
