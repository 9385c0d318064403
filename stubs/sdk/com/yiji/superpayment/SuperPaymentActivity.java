// Stand-in for the Yiji payment plugin's payment screen: it shows nothing and finishes at once with
// RESULT_OK and the plugin's answer in the extras "resultCode" and "resultMessage".
package com.yiji.superpayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SuperPaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("resultCode", SuperPaymentPlugin.resultCode);
        data.putExtra("resultMessage", SuperPaymentPlugin.resultMessage);
        setResult(RESULT_OK, data);
        finish();
    }
}
