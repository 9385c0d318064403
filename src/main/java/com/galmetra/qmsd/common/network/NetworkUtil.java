/*
 * Sends JSON POST, plain GET and multipart file-upload requests through one shared OkHttp client.
 * It hands each outcome back to a NetworkCallBack on the thread that started the request. Each
 * method-based entry point joins ServerConfig.SERVICE_HOST and the method name into a URL, then
 * delegates to a full-URL variant. That variant creates a Handler on the calling thread, calls
 * onStart and enqueues the call. OkHttp's worker thread reads the body, maps the server's code
 * through NetworkStatus, and posts WHAT_SUCCESS with the "data" text or WHAT_FAIL with a status;
 * the Handler turns these into onSuccess or onFail.
 */
package com.galmetra.qmsd.common.network;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 网络请求类
 * ok实现网络请求
 */
public class NetworkUtil {

    private static final String TAG = "NetworkUtil";

    /**
     * Lazily created single instance, so every request shares one OkHttpClient and its connection
     * pool.
     */
    private static NetworkUtil mInstance;
    /**
     * Zero-length array used only as the monitor for creating the instance.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * The outer null test skips locking once the instance exists; the inner test, made under the
     * lock, stops two threads that both saw null from each building a client.
     */
    public static NetworkUtil getInstance() {
        if (mInstance == null) {
            synchronized (LOCK) {
                if (mInstance == null) {
                    mInstance = new NetworkUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * 网络请求
     */
    private OkHttpClient mOkHttpClient;

    /**
     * 构造函数
     */
    private NetworkUtil() {
        /**
         * 构建okhttp客户端
         */
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();

        /**
         * 设置读取超时时间
         */
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);

        /**
         * 设置连接超时时间
         */
        clientBuilder.connectTimeout(15, TimeUnit.SECONDS);

        /**
         * 设置写入超时时间
         */
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        /**
         * 设置请求缓存
         */
        clientBuilder.cache(null);

        // Connect attempts give up after 15 s, and reads and writes after 30 s each; with no cache
        // set, responses are never served from a local HTTP cache.
        mOkHttpClient = clientBuilder.build();
    }

    /**
     * json类型
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * post请求
     *
     * @param method   请求方法
     * @param param    请求参数
     * @param callBack 结果回调
     */
    public void post(NetworkInterfaceMethod method, Parameter param, NetworkCallBack callBack) {
        // No separator is added, so any slash between host and method name must come from
        // SERVICE_HOST or getMethodName itself.
        postFullUrl(ServerConfig.SERVICE_HOST + method.getMethodName(), param, callBack);
    }

    /**
     * POST请求
     *
     * @param fullUrl  完整URL
     * @param param    请求参数
     * @param callBack 结果回调
     */
    public void postFullUrl(final String fullUrl, Parameter param, final NetworkCallBack callBack) {

        /**
         * 请求结果处理
         */
        final Handler handler = new Handler() {
            // The no-argument Handler binds to the Looper of the thread that called postFullUrl,
            // so that thread must have a Looper, and onSuccess and onFail run there rather than on
            // OkHttp's worker thread.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        // For WHAT_SUCCESS, obj is the text of the "data" field, or null when the
                        // body has no "data" key.
                        String result = (String) msg.obj;
                        callBack.onSuccess(result);
                        break;
                    case WHAT_FAIL:
                        // For WHAT_FAIL, obj is the status object posted by the response callback
                        // below.
                        NetworkStatus status = (NetworkStatus) msg.obj;
                        callBack.onFail(status);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 构建参数
         */
        HashMap<String, Object> parametersCache = (HashMap<String, Object>) ((HashMap<String, Object>) param.getData()).clone();
        // The data map is cloned first, so adding "head" leaves the caller's Parameter unchanged;
        // getData must return a HashMap or the cast throws before onStart. For example, data
        // {"id":7} is sent as {"id":7,"head":<head>}, and a data key named "head" would be
        // replaced.
        parametersCache.put("head", param.getHead());
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(parametersCache);
        Log.i(TAG, "request:" + fullUrl + "\n" + json);
        RequestBody body = RequestBody.create(JSON, json);
        final Request request = new Request.Builder().url(fullUrl).post(body).build();

        // onStart runs synchronously before the call is enqueued, so it always comes before
        // onSuccess or onFail, which arrive later through the Handler's queue.
        callBack.onStart();

        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once, and the Callback runs on an OkHttp dispatcher thread, which is
        // why every result is passed through handler.sendMessage instead of calling callBack
        // directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts end here; the exception itself is dropped and
                // only STATUS_FAIL_IO_EXCEPTION reaches the caller.
                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_IO_EXCEPTION));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // string() reads the whole body into memory; an IOException while reading
                    // lands in the catch below and is reported as STATUS_FAIL_PARSING_ERROR, not
                    // as an IO failure.
                    String result = response.body().string();
                    Log.i(TAG, "response:" + fullUrl + "\n" + result);
                    // The HTTP status code is never checked; the outcome depends only on the body,
                    // and an empty body becomes STATUS_FAIL_SERVICE_ERROR with its default message.
                    if (TextUtils.isEmpty(result)) {
                        handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(null)));
                    } else {
                        Gson gson = new GsonBuilder().create();
                        // Gson reads only the envelope's code and message here; a body that is not
                        // valid JSON throws and also ends as STATUS_FAIL_PARSING_ERROR.
                        BaseResponseEntity resultEntity = gson.fromJson(result, BaseResponseEntity.class);
                        switch (NetworkStatus.getNetworkStatusByCode(resultEntity.getCode())) {
                            case STATUS_SUCCESS:
                                // The body is parsed a second time with org.json so that "data"
                                // can be passed on as text; for an object or array value,
                                // getString yields its JSON text, which the caller deserializes
                                // into its own type.
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("data")) {
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, jsonObject.getString("data")));
                                } else {
                                    // A success envelope without "data" still counts as success,
                                    // so onSuccess must accept a null result.
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, null));
                                }
                                break;
                            case STATUS_FAIL_SESSION_OUT:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SESSION_OUT));
                                break;
                            case STATUS_FAIL_SERVICE_ERROR:
                                // The server's message is attached to the status so onFail can
                                // show it to the user.
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            case STATUS_FAIL_PARAMS_ERROR:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARAMS_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            default:
                                // Any status not matched above is reported as a service error that
                                // carries the server's message.
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown while reading or parsing in the try block ends here as
                    // a parsing failure, so the callback still receives exactly one onFail.
                    handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARSING_ERROR));
                }
            }
        });
    }

    /**
     * get请求参数无
     *
     * @param method   请求方法
     * @param callBack 结果回调
     */
    public void get(NetworkInterfaceMethod method, NetworkCallBack callBack) {
        // Same URL building as post, but the request has no parameters or body.
        getFullUrl(ServerConfig.SERVICE_HOST + method.getMethodName(), callBack);
    }

    /**
     * get请求参数
     *
     * @param method   请求方法
     * @param param    拼接在URL后的参数
     * @param callBack 结果回调
     */
    public void get(NetworkInterfaceMethod method,  String param, NetworkCallBack callBack) {
        // param is appended as is, with no "?" and no URL encoding added. For example,
        // SERVICE_HOST + "x/list" + "?page=2" requests SERVICE_HOST + "x/list?page=2", so the
        // caller must supply the query syntax and any encoding.
        getFullUrl(ServerConfig.SERVICE_HOST + method.getMethodName() + param, callBack);
    }

    /**
     * GET请求
     *
     * @param fullUrl  完整URL
     * @param callBack 结果回调
     */
    public void getFullUrl(final String fullUrl, final NetworkCallBack callBack) {

        /**
         * 请求结果处理
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        String result = (String) msg.obj;
                        callBack.onSuccess(result);
                        break;
                    case WHAT_FAIL:
                        NetworkStatus status = (NetworkStatus) msg.obj;
                        callBack.onFail(status);
                        break;
                    default:
                        break;
                }
            }
        };

        // The builder defaults to GET, so no body is sent; unlike postFullUrl, the request is not
        // logged, only the response.
        final Request request = new Request.Builder().url(fullUrl).build();

        // As in postFullUrl, onStart always comes before the result that is later delivered
        // through the Handler.
        callBack.onStart();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and timeouts are reduced to STATUS_FAIL_IO_EXCEPTION without
                // the exception detail.
                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_IO_EXCEPTION));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The envelope handling below matches postFullUrl: empty body, code mapping,
                    // "data" extraction and the parsing-error fallback.
                    String result = response.body().string();
                    Log.i(TAG, "response:" + fullUrl + "\n" + result);
                    if (TextUtils.isEmpty(result)) {
                        handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(null)));
                    } else {
                        Gson gson = new GsonBuilder().create();
                        BaseResponseEntity resultEntity = gson.fromJson(result, BaseResponseEntity.class);
                        switch (NetworkStatus.getNetworkStatusByCode(resultEntity.getCode())) {
                            case STATUS_SUCCESS:
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("data")) {
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, jsonObject.getString("data")));
                                } else {
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, null));
                                }
                                break;
                            case STATUS_FAIL_SESSION_OUT:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SESSION_OUT));
                                break;
                            case STATUS_FAIL_SERVICE_ERROR:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            case STATUS_FAIL_PARAMS_ERROR:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARAMS_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            default:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARSING_ERROR));
                }
            }
        });
    }

    /**
     * 文件上传
     *
     * @param method   请求方法
     * @param param    请求参数
     * @param file     待上传文件
     * @param callBack 结果回调
     */
    public void postFile(NetworkInterfaceMethod method, Parameter param, File file, NetworkCallBack callBack) {
        // Delegates with the URL built by plain joining, as post does.
        postFileFullUrl(ServerConfig.SERVICE_HOST + method.getMethodName(), param, file, callBack);
    }

    /**
     * 文件上传
     *
     * @param fullUrl  完整URL
     * @param param    请求参数
     * @param file     待上传文件
     * @param callBack 结果回调
     */
    public void postFileFullUrl(final String fullUrl, Parameter param, File file, final NetworkCallBack callBack) {

        /**
         * 请求结果处理
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case WHAT_SUCCESS:
                        String result = (String) msg.obj;
                        callBack.onSuccess(result);
                        break;
                    case WHAT_FAIL:
                        NetworkStatus status = (NetworkStatus) msg.obj;
                        callBack.onFail(status);
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * 构建参数
         */
        Gson gson = new GsonBuilder().create();
        // Only the head is serialized for an upload; param.getData() is not included in the
        // request at all.
        String json = gson.toJson(param.getHead());

        // The file's bytes are read when OkHttp writes the request on its worker thread, not here,
        // so the file must still exist at that point.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        RequestBody jsonBody = RequestBody.create(JSON, json);

        // The form has two parts in this order: the file under field "video" with its own file
        // name, then the head JSON under field "head".
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"" + "video" + "\"" + "; filename=\"" + file.getName() + "\""), fileBody)
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"head\""), jsonBody)
                .build();
        // The multipart body goes out as a POST to fullUrl; the request is not logged, only the
        // response.
        final Request request = new Request.Builder().url(fullUrl).post(requestBody).build();

        // onStart fires before the upload starts, so a long upload begins only after this call
        // returns.
        callBack.onStart();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures while sending the file, including timeouts, are reported as
                // STATUS_FAIL_IO_EXCEPTION.
                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_IO_EXCEPTION));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The upload response goes through the same envelope handling as postFullUrl
                    // and getFullUrl.
                    String result = response.body().string();
                    Log.i(TAG, "response:" + fullUrl + "\n" + result);
                    if (TextUtils.isEmpty(result)) {
                        handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(null)));
                    } else {
                        Gson gson = new GsonBuilder().create();
                        BaseResponseEntity resultEntity = gson.fromJson(result, BaseResponseEntity.class);
                        switch (NetworkStatus.getNetworkStatusByCode(resultEntity.getCode())) {
                            case STATUS_SUCCESS:
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("data")) {
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, jsonObject.getString("data")));
                                } else {
                                    handler.sendMessage(handler.obtainMessage(WHAT_SUCCESS, null));
                                }
                                break;
                            case STATUS_FAIL_SESSION_OUT:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SESSION_OUT));
                                break;
                            case STATUS_FAIL_SERVICE_ERROR:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            case STATUS_FAIL_PARAMS_ERROR:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARAMS_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                            default:
                                handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_SERVICE_ERROR.setMessage(resultEntity.getMessage())));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Read and parse errors for the upload response are reported as
                    // STATUS_FAIL_PARSING_ERROR, as in the other two methods.
                    handler.sendMessage(handler.obtainMessage(WHAT_FAIL, NetworkStatus.STATUS_FAIL_PARSING_ERROR));
                }
            }
        });
    }

    /**
     * Codes carried in Message.what between the OkHttp callbacks and the Handlers; each Handler
     * acts only on WHAT_SUCCESS and WHAT_FAIL.
     */
    private static final int WHAT_SUCCESS = 1;
    private static final int WHAT_FAIL = 2;
    private static final int WHAT_PROGRESS = 3;
}
