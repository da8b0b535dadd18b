/*
 * Platform constants that extend the shared channel constants: the log tag, fully qualified names
 * of the platform's view, webview and presenter classes, preference file names, a secret key and
 * storage paths.
 */
package com.lanrato.riversdk.gm99.constant;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.ChannelConstants;

/**
 *  平台常量:自己添加
 */
public class GM99Settings extends ChannelConstants {

    /**
     * The same tag the application passes to its debug setup.
     */
    public static final String LOG_TAG = "RiverSDK_GM99";

    /**
     * These class names are plain strings, so each must be updated by hand whenever the class it
     * names is moved or renamed.
     */
    public static final String PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView";
    public static final String LOGIN_VIEW_CLASS = "com.lanrato.riversdk.gm99.login.view.GM99LoginView";
    public static final String WEBVIEW_CLASS = "com.lanrato.riversdk.gm99.webview.GM99SDKWebview";
    public static final String WEBVIEW_TOOLBAR_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar";
    public static final String JS_METHOD_CLASS = "com.lanrato.riversdk.gm99.webview.GM99JSMethod";
    public static final String WEBVIEW_PRESENTER_CLASS = "com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter";

    //存储
    public static final String LOGIN_SP_STORAGE = "RIVERSDK_GM99_LOGIN_SP_STORAGE";
    /**
     * Login data and purchase data use separate preference file names.
     */
    public static final String PURCHASE_SP_STORAGE = "RIVERSDK_GM99_PURCHASE_SP_STORAGE";

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Evaluated once, when this class is first initialised, from the device's primary external
     * storage root.
     */
    public static final String EXTERNAL_STORAGE_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Appends a fixed subpath to that root, so a root of /sdcard gives /sdcard/Android/data/gm99.
     */
    public static final String DATA_DIR = EXTERNAL_STORAGE_DIR + "/Android/data/gm99";

}
