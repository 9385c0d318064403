/*
 * Receives WeChat Pay's result callback, passes its errCode on as a broadcast, and closes.
 * onCreate and onNewIntent both hand the Intent to the WeChat API. When the API recognises a
 * response, it calls onResp, which broadcasts the code and finishes. An Intent the API does not
 * handle closes the screen at once, so no blank screen stays open.
 */
package top.talnerio.wallet.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调界面：微信支付完成后由微信启动，把结果码(errCode)以广播
 * "com.qmsd.ction.weChatPay.result"、int参数"resultCode"交给PaymentActivity后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";
    /** 微信支付结果广播，与PaymentActivity一致 */
    private static final String ACTION_WECHAT_PAY_RESULT = "com.qmsd.ction.weChatPay.result";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appId随每笔订单由服务器下发(见PaymentActivity)，解析回调不需要它
        api = WXAPIFactory.createWXAPI(this, null);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored Intent makes later getIntent calls return this callback, not the
        // one that first started the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // 不是来自微信的回调交不出结果，直接关闭
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(TAG, "微信支付结果:" + resp.errCode);
        Intent intent = new Intent(ACTION_WECHAT_PAY_RESULT);
        intent.putExtra("resultCode", resp.errCode);
        sendBroadcast(intent);
        // The screen finishes only after the broadcast is sent, so the code has already gone out
        // when it closes.
        finish();
    }
}
