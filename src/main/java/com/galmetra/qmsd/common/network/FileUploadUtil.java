/*
 * Sends multipart POST requests carrying form values and files, and reports the outcome on the
 * main thread through a NetworkCallBack. post builds the URL from the API host and an interface
 * method name, then hands off to postFullUrl. That method calls onStart, then starts a worker
 * thread that builds the body with makeMultipartEntity and runs it on the one shared HttpClient.
 * The worker reads the JSON reply, maps its code to a NetworkStatus and posts a success or failure
 * message to a main-looper Handler, which calls onSuccess or onFail. Thrown exceptions are
 * reported through onFail as well.
 */
package com.galmetra.qmsd.common.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传工具类
 */
public class FileUploadUtil {
	private final String TAG = "FileUploadUtil";

	private static final byte[] lock = new byte[0];
	private final static int WHAT_SUCCESS = 1;
	private final static int WHAT_FAIL = 2;
	private final static int WHAT_PROGRESS = 3;

	/**
	 * Built once with a pooling connection manager and reused by every request through this
	 * instance.
	 */
	private HttpClient mClient;

	private FileUploadUtil() {
		mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	/**
	 * Double-checked creation under the lock, so one shared HttpClient serves every upload; its
	 * pooled connections let uploads on several threads run at once.
	 */
	public static FileUploadUtil getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new FileUploadUtil();
				}
			}
		}

		return instance;
	}

	static private FileUploadUtil instance;

	/**
	 * post请求
	 * 
	 * @param nim
	 *            网络请求接口方法
	 * @param params
	 *            请求参数
	 * @param files
	 *            上传的文件
	 * @param callBack
	 *            返回结果回调接口
	 */
	public void post(NetworkInterfaceMethod nim,
			final HashMap<String, Object> params,
			final HashMap<String, File> files, final NetworkCallBack callBack) {
		// The method name is appended to API_HOST with nothing in between, so any separator must
		// come from one of the two.
		String fullUrl = ServerConfig.API_HOST + nim.getMethodName();

		postFullUrl(fullUrl, params, files, callBack);
	}

	/**
	 * post请求
	 * 
	 * @param fullUrl
	 *            完整的网络请求接口地址
	 * @param params
	 *            请求参数
	 * @param files
	 *            上传的文件
	 * @param callBack
	 *            返回结果回调接口
	 */
	public void postFullUrl(final String fullUrl,
			final HashMap<String, Object> params,
			final HashMap<String, File> files, final NetworkCallBack callBack) {
		// Bound to the main looper, so onSuccess and onFail run on the UI thread whichever thread
		// called this; other message codes are ignored.
		final Handler handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				/* 请求成功 */
				case WHAT_SUCCESS: {
					String result = (String) msg.obj;
					callBack.onSuccess(result);
					break;
				}

				/* 请求失败 */
				case WHAT_FAIL: {
					NetworkStatus ns = (NetworkStatus) msg.obj;
					callBack.onFail(ns);
					break;
				}
				default:
					break;
				}
			}
		};

		// onStart runs on the calling thread before the worker starts, so it always comes before
		// onSuccess or onFail.
		callBack.onStart();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpPost httppost = new HttpPost(fullUrl);
					HttpEntity reqEntity = makeMultipartEntity(params, files);
					httppost.setEntity(reqEntity);
					Log.d(TAG, httppost.getRequestLine().toString());

					// Blocking call; a connect or send error throws to the outer catch and is
					// reported as STATUS_FAIL_IO_EXCEPTION.
					HttpResponse response = mClient.execute(httppost);
					try {
						HttpEntity resEntity = response.getEntity();
						if (resEntity != null) {
							String result = EntityUtils.toString(resEntity,
									"UTF-8");
							Log.d(TAG, "response:\n" + result);

							// The body is parsed twice: Gson reads the code and message into
							// BaseResponseEntity, and org.json later pulls out the data field.
							Gson gson = new GsonBuilder().create();
							BaseResponseEntity rsp = gson.fromJson(result,
									BaseResponseEntity.class);
							NetworkStatus ns = NetworkStatus
									.getNetworkStatusByCode(rsp.getCode());
							switch (ns) {
							case STATUS_SUCCESS: {
								// The data field is passed on as a string; a reply with no data
								// key gives onSuccess(null).
								JSONObject obj = new JSONObject(result);
								String data = null;
								if (obj.has("data")) {
									data = obj.getString("data");
								}
								handler.sendMessage(handler.obtainMessage(
										WHAT_SUCCESS, data));
								break;
							}
							// A session timeout is reported without the server's message, unlike
							// the two cases below.
							case STATUS_FAIL_SESSION_OUT: {
								handler.sendMessage(handler.obtainMessage(
										WHAT_FAIL,
										NetworkStatus.STATUS_FAIL_SESSION_OUT));
								break;
							}
							case STATUS_FAIL_SERVICE_ERROR: {
								handler.sendMessage(handler.obtainMessage(
										WHAT_FAIL,
										NetworkStatus.STATUS_FAIL_SERVICE_ERROR
												.setMessage(rsp.getMessage())));
								break;
							}
							case STATUS_FAIL_PARAMS_ERROR: {
								handler.sendMessage(handler.obtainMessage(
										WHAT_FAIL,
										NetworkStatus.STATUS_FAIL_PARAMS_ERROR
												.setMessage(rsp.getMessage())));
								break;
							}
							// Any other status is reported as a service error carrying the
							// server's message.
							default: {
								handler.sendMessage(handler.obtainMessage(
										WHAT_FAIL,
										NetworkStatus.STATUS_FAIL_SERVICE_ERROR
												.setMessage(rsp.getMessage())));
								break;
							}
							}

						} else { // 获取不到HttpEntity
							// A response with no body is a service error with its default message.
							handler.sendMessage(handler.obtainMessage(WHAT_FAIL,
									NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(null)));
						}
					} catch (Exception e) {
						// Failures while reading or parsing the reply, such as a body that is not
						// JSON, are reported as an IO exception status.
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(WHAT_FAIL,
								NetworkStatus.STATUS_FAIL_IO_EXCEPTION));
					}
				} catch (Exception e) {
					// Failures while building or executing the request end up here.
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(WHAT_FAIL,
							NetworkStatus.STATUS_FAIL_IO_EXCEPTION));
				}
			}
		}).start();
	}

	/**
	 * 组装发送的multipart entity. 封装参数和文件
	 * 
	 * @param params
	 *            参数列表
	 * @param files
	 *            文件列表
	 * @return multipart entity
	 */
	private HttpEntity makeMultipartEntity(HashMap<String, Object> params,
			Map<String, File> files) {
		final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.STRICT);

		// Null or empty maps add no parts, and parts follow HashMap iteration order, not insertion
		// order.
		if ((params != null) && (params.size() > 0)) {
			Set<Map.Entry<String, Object>> entries = params.entrySet();
			Gson gson = new GsonBuilder().create();

			for (Map.Entry<String, Object> entry : entries) {
				// Strings go as UTF-8 text/plain parts; any other value, null included, is turned
				// into JSON by Gson, so a null value is sent as the text null.
				if (entry.getValue() instanceof String) {
					Log.d(TAG, entry.getKey() + ":" + "\n" + entry.getValue());
					builder.addPart(entry.getKey(), new StringBody((String) entry.getValue(),
									ContentType.create("text/plain", Consts.UTF_8)));
				} else {
					Log.d(TAG,
							entry.getKey() + ":" + "\n"
									+ gson.toJson(entry.getValue()));
					try {
						// A value whose JSON is not an object, such as a number or a list, makes
						// this throw and goes as its Gson JSON text instead.
						builder.addTextBody(entry.getKey(), new JSONObject(gson
								.toJson(entry.getValue())).toString(),
								ContentType.APPLICATION_JSON);
					} catch (JSONException e) {
						e.printStackTrace();
						builder.addTextBody(entry.getKey(), gson.toJson(entry.getValue()),
								ContentType.APPLICATION_JSON);
					}
				}

			}

		}

		if ((files != null) && (files.size() > 0)) {
			Set<Map.Entry<String, File>> entries = files.entrySet();
			for (Map.Entry<String, File> entry : entries) {
				// Each file becomes a binary part named by its map key.
				builder.addPart(entry.getKey(), new FileBody(entry.getValue()));
			}
		}

		return builder.build();
	}
}
