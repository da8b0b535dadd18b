/*
 * Downloads the floating-button logo and every distinct menu icon into the cache directory, one
 * request per link, and calls the listener once after the last request ends. An atomic counter
 * tracks finished requests and an atomic flag records any failure; the outcome is published in
 * mSuccessFlag just before the listener runs. As the instance is shared, getSuccessFlag reflects
 * the most recently finished batch.
 */
package com.lanrato.riversdk.core.floatmanager.download;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.JsonCallback;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.http.HttpRequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载浮标的logo和菜单图标到缓存目录 floatview/, 文件名为链接的摘要
 */
public class FloatViewDownloader {
    public static final String TAG = "FloatViewDownloader";
    private static volatile FloatViewDownloader instance;
    /**
     * 最近一次下载是否全部成功
     */
    private volatile boolean mSuccessFlag = false;

    public interface DownloadListener {
        void onFinished();
    }

    private FloatViewDownloader() {
    }

    public static FloatViewDownloader getInstance() {
        if (instance == null) {
            synchronized (FloatViewDownloader.class) {
                if (instance == null) {
                    instance = new FloatViewDownloader();
                }
            }
        }
        return instance;
    }

    public boolean getSuccessFlag() {
        return mSuccessFlag;
    }

    public void download(Context context, FunctionInfo functionInfo, final DownloadListener listener) {
        List<String> urls = new ArrayList<>();
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            urls.add(functionInfo.getSdk_icon());
        }
        if (functionInfo.getFunction_lists() != null) {
            for (MenuFunctionInfo info : functionInfo.getFunction_lists()) {
                // Links are deduplicated across the logo and the menu, so a repeated icon is
                // fetched once and counted once.
                if (StringUtils.isNotEmpty(info.getFUNCTION_ICON()) && !urls.contains(info.getFUNCTION_ICON())) {
                    urls.add(info.getFUNCTION_ICON());
                }
            }
        }
        // With nothing to fetch, success is set and the listener runs at once, on the caller's
        // thread.
        if (urls.isEmpty()) {
            mSuccessFlag = true;
            listener.onFinished();
            return;
        }
        // e.g. three links where one fails: left goes 3, 2, 1, 0, allOk becomes false, and only
        // the call that reaches 0 sets mSuccessFlag to false and runs onFinished.
        final AtomicInteger left = new AtomicInteger(urls.size());
        final AtomicBoolean allOk = new AtomicBoolean(true);
        String dir = new File(context.getCacheDir(), "floatview").getAbsolutePath();
        for (final String url : urls) {
            HttpRequestManager.getInstance().downloadFile(context, url, Encryptor.encrypt(url), dir, false,
                    new JsonCallback<File>() {
                        @Override
                        public void callbackSuccess(File file) {
                            finish();
                        }

                        @Override
                        public void callbackError(String errorMsg) {
                            LogHelper.w(TAG, "download " + url + " failed: " + errorMsg);
                            allOk.set(false);
                            finish();
                        }

                        private void finish() {
                            if (left.decrementAndGet() == 0) {
                                // Written before onFinished, so the listener can read this batch's
                                // result through getSuccessFlag.
                                mSuccessFlag = allOk.get();
                                listener.onFinished();
                            }
                        }
                    });
        }
    }
}
