/*
 * WebView subclass that installs a GM99WebViewClient after the parent constructor runs and reports
 * tracked web operations when it is destroyed. Every constructor calls init. init picks the client
 * with the progress dialog when one is given, links the client back to this view and sets the
 * tracker's base URL.
 */
package com.lanrato.riversdk.gm99.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

public class GM99SDKWebview extends SDKWebView {
    public static final String TAG = "GM99SDKWebview";

    public GM99SDKWebview(MutableContextWrapper context) {
        super(context);
        init(context,null);
    }

    public GM99SDKWebview(MutableContextWrapper context, Dialog progressDialog) {
        super(context, progressDialog);
        init(context, progressDialog);
    }

    /**
     * 使用自带ProgressBar的WebView
     * @param context
     * @param progressBar
     */
    public GM99SDKWebview(MutableContextWrapper context,ProgressBar progressBar) {
        super(context, progressBar);
        init(context,null);
    }


    /**
     * 初始化WebView
     * @param context
     * @param progressDialog
     */
    private void init(Context context, Dialog progressDialog){
        // The ProgressBar constructor passes a null dialog, so it gets the client built without
        // one.
        if(progressDialog!=null){
            webViewClient = new GM99WebViewClient(context,progressDialog);
        }else{
            webViewClient = new GM99WebViewClient(context);
        }
        // setSDKWebView runs after the client is installed so the client holds a reference to this
        // view.
        setWebViewClient(webViewClient);
        webViewClient.setSDKWebView(this);

        WebOperationTrackManager.getInstance().setSDKBaseUrl("platform.example");
    }

    @Override
    public void onDestroy(){
        // Parent cleanup runs first, then the tracker reports the operations that pages pushed
        // through GM99JSMethod.pushOpStack.
        super.onDestroy();
        //添加数据上报处理
        WebOperationTrackManager.getInstance().reportOperations();
    }
}
