package com.galmetra.qmsd.function.ui.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.ui.base.BaseActivity;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import top.talnerio.wallet.R;

/**
 * 芝麻认证
 */
public class ZhiMaAuthActivity extends BaseActivity implements View.OnClickListener {
		/**
		 * Bound in initUI; onClick reads both fields, so initUI must run before any click.
		 */
		private AppCompatEditText name, number;
		/**
		 * Both are set from the init reply in onSuccess; doVerify embeds mVerifyUrl in the deep
		 * link.
		 */
		private String mBizNo, mVerifyUrl;

		@Override
		protected void setContentView() {
				setContentView(R.layout.activity_zm_auth);
		}

		@Override
		protected void initUI() {
				uiHandler.setupCommonToolbarWithHomeIcon(R.id.zmAuthActivity_toolbar, null, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								finish();
						}
				});
				name = findViewById(R.id.zmAuthActivity_et_name);
				number = findViewById(R.id.zmAuthActivity_et_num);
				findViewById(R.id.zmAuthActivity_btn_submit).setOnClickListener(this);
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
				String nam = name.getText().toString();
				// Only emptiness is checked, so a name of spaces passes.
				if (TextUtils.isEmpty(nam)) {
						uiHandler.showToast("姓名不能为空");
						return;
				}

				// A lowercase x becomes uppercase and is written back, so the field shows exactly
				// what is sent, e.g. "1234x" becomes "1234X". An empty string stays empty and is
				// caught just below.
				String num = number.getText().toString().replace("x", "X");
				number.setText(num);
				if (TextUtils.isEmpty(num)) {
						uiHandler.showToast("身份证号不能为空");
						return;
				}

				// The request body carries the two inputs under these keys.
				HashMap<String, String> map = new HashMap<>();
				map.put("real_name", nam);
				map.put("indentity_no", num);
				Parameter parameter = new Parameter();
				parameter.setData(map);

				NetworkUtil.getInstance().post(
								NetworkInterfaceMethod.GET_METHOD_ZHI_MA_INIT,
								parameter,
								new NetworkCallBack() {
										@Override
										public void onStart() {
												uiHandler.showProgressDialog("正在加载...", false);
										}

										@Override
										public void onSuccess(String result) {
												uiHandler.dismissProgressDialog();

												try {
														JSONObject jsonObject = new JSONObject(result);
														mBizNo = jsonObject.getString("bizNo");
														mVerifyUrl = jsonObject.getString("url");
														// getString throws on a missing key, which ends in
														// the catch below with the same toast. This check
														// covers keys that are present but empty.
														if (TextUtils.isEmpty(mBizNo) || TextUtils.isEmpty(mVerifyUrl)) {
																uiHandler.showToast("加载认证服务失败");
																return;
														}

														// Reached only when both values are non-empty.
														doVerify();
												} catch (JSONException e) {
														e.printStackTrace();
														uiHandler.showToast("加载认证服务失败");
												}
										}

										@Override
										public void onFail(NetworkStatus status) {
												uiHandler.dismissProgressDialog();
												processNetWorkFailed(status, true, false);
										}
								}
				);
		}

		private void doVerify() {

				// Launching ACTION_VIEW with no matching activity would throw
				// ActivityNotFoundException, so the scheme is resolved first.
				if (hasApplication()) {
						Intent action = new Intent(Intent.ACTION_VIEW);
						// The verification URL is URL-encoded so its own "?" and "&" stay inside
						// the url value instead of being read as parameters of the outer link.
						action.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(mVerifyUrl)));
						startActivity(action);
				} else {
						// Neither dialog button retries verification. The positive one only opens
						// the download page through ACTION_VIEW, and the negative one just
						// dismisses.
						new AlertDialog.Builder(this)
										.setMessage("是否下载并安装支付宝完成认证?")
										.setPositiveButton("好的", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
														Intent action = new Intent(Intent.ACTION_VIEW);
														action.setData(Uri.parse("https://m.alipay.com"));
														startActivity(action);
												}
										})
										.setNegativeButton("算了", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
												}
										})
										.show();

				}
		}

		private boolean hasApplication() {
				PackageManager manager = getPackageManager();
				Intent action = new Intent(Intent.ACTION_VIEW);
				action.setData(Uri.parse("alipays://"));
				// Resolves the bare scheme URI and returns true when at least one activity
				// matches.
				List<ResolveInfo> list = manager.queryIntentActivities(action, PackageManager.GET_RESOLVED_FILTER);
				return list != null && list.size() > 0;
		}

		@Override
		protected void onNewIntent(Intent intent) {
				super.onNewIntent(intent);
				Log.d(TAG, "onNewIntent");
				// An intent with no data URI ends here. Otherwise its params and sign values are
				// forwarded, and either may be null if the query lacks it.
				Uri uri = intent.getData();
				if (uri != null) {
						Log.d(TAG, String.valueOf(uri.getQuery()));
				} else {
						Log.d(TAG, "uri is null");
						return;
				}
				String response = uri.getQueryParameter("params");
				String sign = uri.getQueryParameter("sign");
				checkAuthResult(response, sign);
		}

		/**
		 * Both values are posted unchanged. The activity finishes on any success reply whatever
		 * its content, and stays open on failure.
		 */
		private void checkAuthResult(String params, String sign) {
				Parameter parameter = new Parameter();
				Map<String, String> map = new HashMap<>();
				map.put("params", params);
				map.put("sign", sign);
				parameter.setData(map);
				NetworkUtil.getInstance().post(
								NetworkInterfaceMethod.GET_METHOD_CHECK_ZHI_MA_AUTH_RESULT,
								parameter,
								new NetworkCallBack() {
										@Override
										public void onStart() {
												uiHandler.showProgressDialog("正在加载...", false);
										}

										@Override
										public void onSuccess(String result) {
												uiHandler.dismissProgressDialog();
												finish();
										}

										@Override
										public void onFail(NetworkStatus status) {
												uiHandler.dismissProgressDialog();
												processNetWorkFailed(status, true, false);
										}
								}
				);
		}
}
