/*
 * Shows the signed-in user's invitation link as a square black-and-white QR code. initData reads
 * the link from the app-wide user info and closes the screen with a toast when the link is empty.
 * Otherwise it converts the 240 dp side to pixels and asks createQRCode for a bitmap; if encoding
 * fails, the image stays empty and a toast appears. createQRCode has ZXing build a bit matrix and
 * maps each cell to a black or white pixel.
 */
package com.galmetra.qmsd.function.ui.profile;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;

import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

/**
 * 我的二维码：把用户的邀请链接显示为二维码
 */
public class QRCodeActivity extends BaseActivity {

    /** 二维码边长(dp) */
    private static final int QR_CODE_SIZE = 240;

    private AppCompatImageView mIVQRCode;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_qr_code);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.qrCodeActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The image view is set here, and initData fills it.
        mIVQRCode = findViewById(R.id.qrCodeActivity_iv_qrCode);
    }

    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    protected void initData() {
        String url = ClientApplication.getInstance().getUserInfo().getInvitationShareUrl();
        if (TextUtils.isEmpty(url)) {
            uiHandler.showToast("邀请链接不存在");
            finish();
            return;
        }

        // The cast truncates. At density 3.0 the side is 720 px; at 2.625 it is 630 px.
        int size = (int) (QR_CODE_SIZE * getResources().getDisplayMetrics().density);
        try {
            mIVQRCode.setImageBitmap(createQRCode(url, size));
        } catch (WriterException e) {
            e.printStackTrace();
            uiHandler.showToast("生成二维码失败");
        }
    }

    @Override
    protected void saveInstanceState(Bundle outState) {

    }

    /**
     * 生成边长为size像素的黑白二维码
     */
    private Bitmap createQRCode(String content, int size) throws WriterException {
        // UTF-8 lets non-ASCII characters in the link encode correctly. A margin of 1 keeps a
        // one-module quiet zone instead of ZXing's wider default.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

        // The size comes from the matrix rather than from size, because ZXing can return a larger
        // matrix when the content needs more modules than the requested size holds.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row. With width 630, the cell at x=2, y=1 lands at
                // index 632.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
