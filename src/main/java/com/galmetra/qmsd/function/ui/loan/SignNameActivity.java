/*
 * Collects a handwritten signature on a SignaturePad and hands it back as an image file.
 * Confirming a non-empty pad writes the bitmap as a JPEG named with the current date and time into
 * the temporary pictures directory. It then returns the file's absolute path in the data extra
 * with RESULT_OK. An empty pad only shows a toast, and leaving through the toolbar finishes
 * without a result, which RenewActivity ignores.
 */
package com.galmetra.qmsd.function.ui.loan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.common.utils.BitmapUtil;
import com.galmetra.qmsd.common.utils.DateUtil;
import com.galmetra.qmsd.common.utils.FileUtil;

import java.io.File;

import top.talnerio.wallet.R;

/**
 * 签名
 */
public class SignNameActivity extends BaseActivity implements SignaturePad.OnSignedListener {

    private SignaturePad mSignaturePad;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_sign_name);
    }

    @Override
    protected void initUI() {
        uiHandler.setupCommonToolbarWithHomeIcon(R.id.signNameActivity_toolbar, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSignaturePad = findViewById(R.id.signNameActivity_signaturePad);

        // 重签
        findViewById(R.id.signNameActivity_tv_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the pad, so the confirm check sees it as empty until the user draws
                // again.
                mSignaturePad.clear();
            }
        });

        // 确定
        findViewById(R.id.signNameActivity_tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mSignaturePad.isEmpty()) {
                    Bitmap signBitmap = mSignaturePad.getSignatureBitmap();

                    // The date-and-time prefix gives signatures saved in different seconds
                    // distinct file names.
                    File file = new File(FileUtil.getTempPicsDir(), DateUtil.getNowTimeStr(true, DateUtil.CONNECTOR_NONE, DateUtil.ELEMENT_TYPE_YMD_HMS) + "_signName.jpg");
                    BitmapUtil.saveBitmapToFile(signBitmap, file);

                    Intent intent = new Intent();
                    // RenewActivity reads this path under the same data key; nothing here deletes
                    // the file.
                    intent.putExtra("data", file.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }else {
                    uiHandler.showToast("抱歉，您没有签字");
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void saveInstanceState(Bundle bundle) {

    }

    /**
     * No state is restored; the pad starts empty on every creation.
     */
    @Override
    protected void initGlobalAttributes(Bundle savedInstanceState) {

    }

    @Override
    public void onStartSigning() {
        // The signing callbacks only write debug log lines and change no state.
        Log.d("=========", "onStartSigning");
    }

    @Override
    public void onSigned() {
        Log.d("=========", "onSigned");
    }

    @Override
    public void onClear() {
        Log.d("=========", "onClear");
    }

}
