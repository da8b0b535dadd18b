package com.lanrato.riversdk.core.webveiew;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Base client of SDKWebView: http(s) pages stay in the view, other schemes (market, mailto,
 * intent apps) go to the system; the progress dialog shows while a page loads.
 */
public class SDKWebViewClient extends WebViewClient {
    public static final String TAG = "SDKWebViewClient";

    protected Context mContext;
    protected Dialog mProgressDialog;
    protected SDKWebView mSDKWebView;

    public SDKWebViewClient(Context context) {
        this(context, null);
    }

    public SDKWebViewClient(Context context, Dialog progressDialog) {
        mContext = context;
        mProgressDialog = progressDialog;
    }

    public void setSDKWebView(SDKWebView webView) {
        mSDKWebView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no app for url=" + url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                LogHelper.w(TAG, "progress dialog not shown: " + e);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
