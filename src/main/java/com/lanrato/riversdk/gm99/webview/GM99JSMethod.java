/*
 * Bridge from page JavaScript to the SDK for these web pages. Methods log their input and pass it
 * to GM99JSPresenter, GM99PopupManager, WebOperationTrackManager or RiverDataMonitor. The ones
 * that touch UI post their work to the activity's UI thread. The ones that produce a result pass a
 * JSBridge.JSCallback, whose callback name and JSON are sent back into the page through
 * invokeJSMethod. Most methods hand their JSON string on unparsed; trackEvent and trackLoadTime
 * parse it here.
 */
package com.lanrato.riversdk.gm99.webview;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.core.jsbridge.JSBridge;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.gm99.popup.GM99PopupManager;
import com.lanrato.riversdk.gm99.presenter.GM99JSPresenter;

import java.util.Map;

public class GM99JSMethod extends SDKJSMethod {

    public static final String TAG = "GM99JSMethod";

    private GM99JSPresenter mPresenter;

    /**
     * The presenter is created along with the bridge and serves every presenter-backed call.
     */
    public GM99JSMethod() {
        super();
        mPresenter = new GM99JSPresenter();
    }

    public void changeStoreStatus(String jsonParams) {
        LogHelper.i(TAG, "changeStoreStatus=" + jsonParams);
        // The raw JSON goes unchanged to the tracker's third-party payment result report.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(jsonParams);
    }

    @JavascriptInterface
    public void closeWebview() {
        LogHelper.d(TAG, "closeWebview");
        // Calls marked @JavascriptInterface arrive on a WebView background thread, so UI work is
        // posted with runOnUiThread. With no activity, or no presenter, the call is dropped.
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.closeWebView(getActivity());
                }
            });
        }
    }

    public void fbShare(final String jsonParams) {
        LogHelper.i(TAG, "fbShare params = " + jsonParams);
        // The presenter finishes with a JS callback name and a JSON string, and both are passed
        // back to the page as they are.
        mPresenter.fbShare(getActivity(), jsonParams, new JSBridge.JSCallback() {
            @Override
            public void onFinished(String callbackName, String jsonString) {
                invokeJSMethod(callbackName, jsonString);
            }
        });
    }

    public void hideWindowWithinDays(String jsonParams) {
        LogHelper.i(TAG, "hideWindowWithinDays params = " + jsonParams);
        mPresenter.hideWindowWithinDays(getActivity(), jsonParams);
    }

    public void initPopupInfo(String jsonParams) {
        LogHelper.i(TAG, "initPopupInfo params = " + jsonParams);
        mPresenter.initPopupInfo(getActivity(), jsonParams, new JSBridge.JSCallback() {
            @Override
            public void onFinished(String callbackName, String jsonString) {
                invokeJSMethod(callbackName, jsonString);
            }
        });
    }

    public void notifyVisit(String jsonParams) {
        LogHelper.i(TAG, "notifyVisit params = " + jsonParams);
        // Visit data goes to the popup manager singleton rather than to the presenter.
        GM99PopupManager.getInstance().trackVisit(jsonParams);
    }

    public void onPopupWindowFinished(String jsonParams) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        // jsonParams is not read; the popup manager is told only when a web view is attached.
        if (getWebView() != null) {
            GM99PopupManager.getInstance().onPopupWindowFinished(getActivity(), getWebView());
        }
    }

    public void openBrowser(String url) {
        LogHelper.i(TAG, "openWebView=" + url);

        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // openBrowser and openWebView differ only in the third openLink argument: true
                    // here, false in openWebView.
                    mPresenter.openLink(getActivity(), url, true);
                }
            });
        }
    }

    @JavascriptInterface
    public void openBrowserWithURL(final String url) {

        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openBrowserWithUrl(getActivity(), url);
                }
            });
        }
    }

    @JavascriptInterface
    public void openChatInBrowser(final String url, final String type) {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openChatInBrowser(getActivity(), url, type);
                }
            });
        }
    }

    @JavascriptInterface
    public void openFaqInBrowser() {
        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openFaqInBrowser(getActivity());
                }
            });
        }
    }

    @JavascriptInterface
    public void openVIPChatInBrowser(final String url, final String type) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openVipChatInBrowser(getActivity(), url, type);
                }
            });
        }
    }

    public void openWebView(String url) {
        LogHelper.i(TAG, "openWebView=" + url);

        if (getActivity() != null && mPresenter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.openLink(getActivity(), url, false);
                }
            });
        }
    }

    public void pushOpStack(String jsonParams) {
        LogHelper.i(TAG, "pushOpStack=" + jsonParams);
        // Operations pushed here go to the same tracker singleton whose reportOperations
        // GM99SDKWebview.onDestroy calls.
        WebOperationTrackManager.getInstance().addOperation(jsonParams);
    }

    public void trackEvent(String jsonParams) {
        LogHelper.i(TAG, "trackEvent params = " + jsonParams);

        // Expects an object with eventName and eventKey strings and an eventValue object. Gson
        // maps JSON numbers to Double, so {"eventValue":{"n":1}} yields n = 1.0. Malformed JSON, a
        // wrong field type or null input throws inside the try and is only printed, so nothing is
        // tracked.
        try {
            Map<String, Object> params = GsonUtils.getGson().fromJson(jsonParams, Map.class);
            String eventName = (String) params.get("eventName");
            String eventKey = (String) params.get("eventKey");
            Map<String, Object> objectMap = (Map<String, Object>) params.get("eventValue");

            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, objectMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackLoadTime(String jsonParams) {
        LogHelper.i(TAG, "trackLoadTime params = " + jsonParams);

        try {
            Map<String, Object> params = GsonUtils.getGson().fromJson(jsonParams, Map.class);
            // When the page leaves out url, the current URL of the attached web view is added
            // before the load time is reported.
            if (params.get("url") == null) {
                params.put("url", mWebViewRef.get().getUrl());
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
