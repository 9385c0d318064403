/*
 * Loads, downscales, JPEG-encodes and saves bitmaps; compressImageXY decodes in two passes, first
 * reading bounds only and then doing a sampled decode followed by an exact scale, and the other
 * two methods write a bitmap out as Base64 or to a file.
 */
package com.galmetra.qmsd.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtil {

    /**
     * 读取图片并等比缩小到不超过指定宽高
     *
     * @param path   图片路径
     * @param width  最大宽度
     * @param height 最大高度
     * @return 图片，读取失败时为null
     */
    public static Bitmap compressImageXY(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file yields no bounds, so null is returned before any pixels are
        // decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // 先按2的幂采样读取，减少内存占用
        int sampleSize = 1;
        // Doubles the sample size while the halved image still covers the target in both axes;
        // e.g. 4000x3000 to 1024x1024: 2000 and 1500 both pass, then 4000/4=1000 < 1024 stops at
        // 2, decoding 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, scale = min(1024/2000, 1024/1500) = 0.512, giving 1024x768; a
        // scale of 1 or more means the image already fits and is returned unscaled.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // max(1, ...) keeps a very thin image from rounding one side down to 0.
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * 图片转为JPEG格式的Base64字符串
     *
     * @return Base64字符串，图片为null时为null
     */
    public static String encodeBitmapToBase64Str(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the largest JPEG setting, so the string can be long; JPEG also drops any
        // alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 图片以JPEG格式保存到文件
     */
    public static void saveBitmapToFile(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Write failures are only printed, so the caller gets no signal.
            e.printStackTrace();
        }
    }
}
