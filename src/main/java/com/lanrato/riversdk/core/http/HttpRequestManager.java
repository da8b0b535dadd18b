/*
 * Wraps one lazily built HTTP client in a process-wide singleton and offers synchronous and queued
 * GET and POST calls, multipart upload and file download. Queued calls read the body as a string,
 * parse it into a JSON object and pass either the object or an error message to a JsonCallback.
 * Each request's URL is also its tag, so cancelRequest and the loading-dialog map both key on it.
 * When a dialog is wanted, show and dismiss requests are posted as messages to a handler on the
 * main looper, which creates or removes an SDKProgressDialog for that URL in the last valid
 * Activity that asked for one. Parameter maps that are RequestEntity instances are recycled once a
 * call has finished.
 */
package com.lanrato.riversdk.core.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import lib.network.http.client.wrapper.core.HttpClientManager;
import app.net.callback.ParserCallback;
import lib.network.http.client.wrapper.core.listener.DownloadCallback;
import app.net.listener.ProgressCallback;
import lib.network.http.client.wrapper.core.parser.StringParser;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.net.okhttp.plus.model.OkHttpConfig;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpRequestManager {
    public static final String TAG = "DoRequestUtil";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile HttpRequestManager sInstance;

    /**
     * Built on first use by getClient under the same class lock as getInstance; volatile for the
     * same double-checked reason.
     */
    private volatile HttpClientManager client;

    // 当前请求的活动
    private WeakReference<Activity> activityRef;

    // 显示网络请求Dialog
    public static final int MSG_SHOW_DIALOG = 10000;
    // 隐藏网络请求Dialog
    public static final int MSG_DISMISS_DIALOG = 10001;

    /**
     * Bound to the main looper so dialog creation and removal run on the UI thread, whatever
     * thread the send methods are called from.
     */
    private MainThreadHandler handler = new MainThreadHandler(Looper.getMainLooper());

    // 记录请求Dialog
    private static WeakHashMap<String, SDKProgressDialog> dialogs = new WeakHashMap<>();

    private HttpRequestManager() {
    }

    /**
     * Double-checked locking: the unlocked null test skips the lock after the first call, and the
     * second test inside the lock stops two racing threads from each creating an instance.
     */
    public static HttpRequestManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpRequestManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpRequestManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * The first caller creates the client with cookies enabled; every later request, cancel and
     * getOkHttpClient call goes through this same instance.
     */
    private HttpClientManager getClient() {
        if (client == null) {
            synchronized (HttpRequestManager.class) {
                if (client == null) {
                    OkHttpConfig okHttpConfig = new OkHttpConfig();
                    okHttpConfig.setCookieEnabled(true);
                    client = new HttpClientManager(okHttpConfig);
                }
            }
        }
        return client;
    }

    /**
     * Calling this forces the shared client to be built if no request has done so yet.
     */
    public OkHttpClient getOkHttpClient(){
        return getClient().getOkHttpClient();
    }

    /**
     * 发送Post请求同步获取网络数据
     */
    public Response postRequestSync(final String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);
        // An empty URL returns null instead of throwing, so callers of the sync methods must check
        // for null as well as catch IOException.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequestSync the url is empty");
            return null;
        }

        // Blocks the calling thread until the response arrives; tagging with the URL lets
        // cancelRequest(url) abort it from another thread.
        Response response = getClient().post()
                .url(url)
                .tag(url)
                .bodyParams(params)
                .execute();

        // A RequestEntity passed in is recycled here, so the caller must not read or reuse that
        // map after this call.
        recycleParams(params);

        return response;
    }

    /**
     * Same as the full overload with no loading dialog.
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        doGetRequest(context, url, params, false, callback);
    }

    /**
     * Returns at once; the outcome arrives through the callback. With an empty URL nothing is sent
     * and the callback is never invoked.
     */
    public void doGetRequest(final Context context, final String url, Map<String, String> params,
                             final boolean showDialog, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, showDialog, callback);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequest the url is empty");
            return;
        }
        // The show message is posted before the request is queued, so on the main thread it is
        // handled ahead of the dismiss message sent from the result callback.
        if (showDialog) {
            sendShowDialogMessage(context, url);
        }
        ParserCallback<String> apiCallback = new ParserCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                // The dialog is dismissed before parsing, so it also closes when the body turns
                // out not to be valid JSON.
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.i(TAG, "doGetRequest[url=" + url + "] onSuccess code=" + code + " result=" + StringUtils.valueOf(result));
                // An empty body fails to parse below and is reported as an error too.
                if (callback != null) {
                    JSONObject jsonObject;
                    try {
                        // Only a JSON object is accepted; a body such as [1] or plain text throws
                        // here and goes to callbackError with the parser's message.
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doGetRequest[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }

                    callback.callbackSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.w(TAG, "doGetRequest[url=" + url + "] onFailure:" + throwable.toString());

                // Lets a socket timeout be reported with a localized message instead of the raw
                // exception text.
                notifyFailure(context, throwable, callback);
            }
        };

        getClient().get()
                .url(url)
                .tag(url)
                .params(params)
                .enqueue(apiCallback);
    }

    /**
     * Same as the full overload with no loading dialog.
     */
    public void doPostRequest(Context context, String url, Map<String, String> params, JsonCallback<JSONObject> callback) {
        doPostRequest(context, url, params, false, callback);
    }

    /**
     * Post请求
     *
     * @param url            请求地址
     * @param params         请求参数对象
     * @param showDialog     是否显示dialog
     * @param callback       请求回调
     */
    public void doPostRequest(final Context context, final String url, final Map<String, String> params,
                              final boolean showDialog, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, params, showDialog, callback);
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doPostRequest the url is empty");
            return;
        }
        if (showDialog) {
            sendShowDialogMessage(context, url);
        }

        ParserCallback<String> apiCallback = new ParserCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                // Recycling comes first in both outcomes, so a RequestEntity is released whichever
                // way the request ends.
                recycleParams(params);
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.i(TAG, "doPostRequest[url=" + url + "] onSuccess code=" + code + " result=" + StringUtils.valueOf(result));
                if (callback != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "doPostRequest onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }

                    callback.callbackSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                recycleParams(params);
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.w(TAG, "doPostRequest[url=" + url + "] onFailure:" + throwable.toString());

                notifyFailure(context, throwable, callback);
            }
        };

        // The parameters go in the request body rather than in the URL.
        getClient().post()
                .url(url)
                .tag(url)
                .bodyParams(params)
                .enqueue(apiCallback);
    }

    /**
     * 发送Get请求同步获取网络数据
     */
    public Response getRequestSync(final String url, Map<String, String> params) throws IOException {
        LogHelper.i(TAG, url, params);
        // An empty URL yields null, matching postRequestSync.
        if (StringUtils.isEmpty(url)) {
            LogHelper.i(TAG, "doGetRequestSync the url is empty");
            return null;
        }

        Response response = getClient().get()
                .url(url)
                .tag(url)
                .params(params)
                .execute();

        recycleParams(params);

        return response;
    }

    /**
     * Sends one file plus form fields; the file's part is named by fileParamKey, and the JSON
     * reply is handled as in the POST path.
     */
    public void uploadFile(final Context context, final String url, String fileParamKey, String filePath, final Map<String, String> params,
                           final boolean showDialog, final JsonCallback<JSONObject> callback) {
        LogHelper.i(TAG, context, url, fileParamKey, filePath, params, showDialog, callback);
        File uploadFile = new File(filePath);
        // Fails before any dialog is shown, so there is nothing to dismiss.
        if (!uploadFile.exists()) {
            if (callback != null) {
                callback.callbackError("file does not exist!");
            }
            return;
        }

        if (showDialog) {
            sendShowDialogMessage(context, url);
        }

        // Key and file are paired so the upload builder can name the multipart part after
        // fileParamKey.
        Pair filePair = new Pair(fileParamKey, uploadFile);

        // ProgressCallback adds byte-level progress reports to the usual success and failure
        // callbacks.
        ProgressCallback progressCallback = new ProgressCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                recycleParams(params);
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.i(TAG, "uploadFile[url=" + url + "] onSuccess code=" + code + " result=" + StringUtils.valueOf(result));
                if (callback != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "uploadFile[url=" + url + "] onSuccess parse error=" + e.toString());
                        callback.callbackError(e.getMessage());
                        return;
                    }

                    callback.callbackSuccess(jsonObject);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Unlike the GET and POST paths, failures here skip notifyFailure, so a timeout
                // reaches the callback with its raw message.
                recycleParams(params);
                throwable.printStackTrace();
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.w(TAG, "uploadFile[url=" + url + "] onFailure:" + throwable.toString());
                if (callback != null) {
                    callback.callbackError(throwable.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // The dialog closes once every byte is sent, before the server replies; the later
                // dismiss in onSuccess then finds no map entry and does nothing.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes() && showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                // Percent sent, e.g. 512 of 2048 bytes gives 25; as on the download path a zero
                // total is skipped.
                if (progress.getTotalBytes() != 0) {
                    long rate = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "uploadFile[url=" + url + "] onUIProgress progress:" + rate + "%");
                }
            }
        };

        // Tagged with the URL like the other requests, so cancelRequest(url) can stop the upload.
        getClient().upload()
                .url(url)
                .tag(url)
                .file(filePair)
                .bodyParams(params)
                .enqueue(progressCallback);
    }

    /**
     * filePath is a directory, created with any missing parents; the downloaded file is named
     * fileName inside it and handed back to the callback.
     */
    public void downloadFile(final Context context, final String url, String fileName, String filePath, final boolean showDialog, final JsonCallback<File> callback) {
        LogHelper.i(TAG, context, url, fileName, filePath, showDialog, callback);
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (showDialog) {
            sendShowDialogMessage(context, url);
        }

        // The callback receives the target directory and name, and onSuccess is given the saved
        // File.
        getClient().download(url, new DownloadCallback(filePath, fileName) {
            @Override
            public void onSuccess(File file) {
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.i(TAG, "downloadFile[url=" + url + "] onSuccess");
                if (callback != null) {
                    callback.callbackSuccess(file);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                if (showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                LogHelper.w(TAG, "downloadFile[url=" + url + "] onFailure:" + e.toString());
                if (callback != null) {
                    callback.callbackError(e.getMessage());
                }
            }

            @Override
            public void onUIProgress(Progress progress) {
                // Same early dismiss as the upload path: reaching the total byte count closes the
                // dialog before onSuccess runs.
                if (progress != null && progress.getCurrentBytes() == progress.getTotalBytes() && showDialog) {
                    sendDismissDialogMessage(context, url);
                }
                if (progress.getTotalBytes() != 0) {
                    // Percent received, e.g. 300 of 1200 bytes gives 300 * 100 / 1200 = 25.
                    long rate = progress.getCurrentBytes() * 100 / progress.getTotalBytes();
                    LogHelper.w(TAG, "downloadFile[url=" + url + "] onUIProgress progress:" + rate + "%");
                }
            }
        });
    }

    /**
     * The tag is the request URL, since every request above is tagged with its URL; an empty tag
     * is ignored.
     */
    public void cancelRequest(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        getClient().cancel(tag);
    }

    /**
     * A SocketTimeoutException is replaced by the string resource r1_sdk_request_timeout when a
     * context is available; otherwise the exception message, which may be null, is passed on.
     */
    private void notifyFailure(Context context, Throwable throwable, JsonCallback<JSONObject> callback) {
        throwable.printStackTrace();
        if (callback != null) {
            String errorMsg = throwable.getMessage();
            if (context != null && throwable instanceof SocketTimeoutException) {
                errorMsg = ResourceUtils.getString(context, "r1_sdk_request_timeout");
            }
            callback.callbackError(errorMsg);
        }
    }

    /**
     * 发送显示网络请求Dialog消息
     */
    private void sendShowDialogMessage(Context context, String tag) {
        // Only a valid Activity can host the dialog; for any other context no show message is
        // sent, and the later dismiss finds nothing to remove.
        if (context instanceof Activity) {
            // Each dialog request overwrites this reference, so showDialog uses the Activity of
            // the most recent request that asked for a dialog.
            activityRef = new WeakReference<>((Activity) context);
            Activity currentActivity = activityRef.get();
            if (!ActivityUtils.isValid(currentActivity)) {
                return;
            }
        } else {
            return;
        }
        if (handler != null && StringUtils.isNotEmpty(tag)) {
            // Message.obtain takes a message from the framework pool instead of allocating a new
            // one each time.
            Message msg = Message.obtain();
            msg.obj = tag;
            msg.what = MSG_SHOW_DIALOG;
            handler.sendMessage(msg);
        }
    }

    /**
     * 发送关闭网络请求Dialog消息
     */
    private void sendDismissDialogMessage(Context context, String tag) {
        // No Activity check here: a dismiss is posted for any non-empty tag and is harmless when
        // no dialog is recorded for it.
        if (handler != null && StringUtils.isNotEmpty(tag)) {
            Message msg = Message.obtain();
            msg.obj = tag;
            msg.what = MSG_DISMISS_DIALOG;
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread via MainThreadHandler; it gives up if the stored Activity was
     * collected or is no longer valid.
     */
    private void showDialog(String tag) {
        WeakReference<Activity> reference = activityRef;
        if (reference == null) {
            return;
        }
        Activity currentActivity = reference.get();
        if (!ActivityUtils.isValid(currentActivity)) {
            return;
        }
        // A second show for the same URL closes the earlier dialog first, so at most one dialog
        // per URL is kept in the map.
        if (dialogs.containsKey(tag)) {
            SDKProgressDialog dialog = dialogs.remove(tag);
            ActivityUtils.dismissDialog(dialog);
        }
        SDKProgressDialog progressDialog = new SDKProgressDialog(activityRef.get());
        progressDialog.showDialog();
        // The map is a WeakHashMap keyed by the URL string, so an entry can be dropped once
        // nothing else holds a reference to that string.
        dialogs.put(tag, progressDialog);
    }

    /**
     * Runs on the main thread; an empty tag is ignored, and a tag with no recorded dialog does
     * nothing.
     */
    private void dismissDialog(String tag) {
        if (!StringUtils.isNotEmpty(tag)) {
            return;
        }
        if (dialogs.containsKey(tag)) {
            SDKProgressDialog dialog = dialogs.remove(tag);
            ActivityUtils.dismissDialog(dialog);
        }
    }

    /**
     * Only RequestEntity maps are recycled; plain maps and null are left untouched.
     */
    private void recycleParams(Map<String, String> params) {
        if (params instanceof RequestEntity) {
            ((RequestEntity) params).recycle();
        }
    }

    // 在主线程中显示或隐藏请求Dialog
    private class MainThreadHandler extends Handler {
        public MainThreadHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object obj = msg.obj;
            // A null obj becomes an empty string, though the send methods only ever post non-empty
            // tags.
            String tag = obj == null ? "" : obj.toString();
            int msgWhat = msg.what;
            // Message codes other than show and dismiss are ignored.
            switch (msgWhat) {
                case MSG_SHOW_DIALOG:
                    showDialog(tag);
                    break;
                case MSG_DISMISS_DIALOG:
                    dismissDialog(tag);
                    break;
                default:
                    break;
            }
        }
    }

}
