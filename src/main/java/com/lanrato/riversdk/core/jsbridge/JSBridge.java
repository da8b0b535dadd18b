package com.lanrato.riversdk.core.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.presenter.BaseJSPresenter;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Carries calls between page script and the SDK: a page call names a public method of an
 * SDKJSMethod subclass, which runs on the main thread; answers call a page function.
 */
public class JSBridge {
    public static final String TAG = "JSBridge";

    public interface JSCallback extends BaseJSPresenter.JSCallback {
    }

    /**
     * Shared main-thread Handler for calls that arrive on other threads.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs target's method methodName, with jsonParams when it takes one String. Only methods of
     * the subclasses count; false when there is none of that name.
     */
    public static boolean callNative(final SDKJSMethod target, String methodName, final String jsonParams) {
        LogHelper.i(TAG, "callNative method=" + methodName + " params=" + jsonParams);
        // The lookup runs on the caller's thread; only the call itself moves to the main thread.
        final Method method = findMethod(target.getClass(), methodName);
        if (method == null) {
            LogHelper.w(TAG, "no js method named " + methodName);
            return false;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    // A method with no parameters ignores jsonParams.
                    if (method.getParameterTypes().length == 0) {
                        method.invoke(target);
                    } else {
                        method.invoke(target, jsonParams);
                    }
                } catch (Exception e) {
                    // Failures inside the method are only logged. The page gets no answer, and
                    // callNative has already returned true.
                    LogHelper.e(TAG, "js method " + method.getName() + " failed: " + e);
                }
            }
        };
        runOnMain(call);
        // True means the method was found and its call was run or queued, not that it succeeded.
        return true;
    }

    private static void runOnMain(Runnable call) {
        // On the main thread the call runs inline before this returns; from any other thread it is
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            MAIN.post(call);
        }
    }

    private static Method findMethod(Class<?> clazz, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // getMethods returns only public methods, inherited ones included. When several match, the
        // first in its unspecified order wins.
        for (Method m : clazz.getMethods()) {
            Class<?> owner = m.getDeclaringClass();
            // Methods declared by SDKJSMethod itself, or by classes outside its hierarchy such as
            // Object, can never be called from the page.
            if (!m.getName().equals(name) || owner == SDKJSMethod.class
                    || !SDKJSMethod.class.isAssignableFrom(owner)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // Only methods with no arguments or one String argument qualify. For example,
            // foo(String) matches, but foo(int) and foo(String, String) do not.
            if (types.length == 0 || (types.length == 1 && types[0] == String.class)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Calls the page function callbackName with jsonString as its one (string) argument.
     */
    public static void callJS(final WebView webView, String callbackName, String jsonString) {
        if (webView == null || TextUtils.isEmpty(callbackName)) {
            LogHelper.w(TAG, "callJS without web view or callback name");
            return;
        }
        // quote escapes the text and wraps it in double quotes, so the page receives one string.
        // For example, cb with {"a":1} becomes cb("{\"a\":1}"), and null becomes "". callbackName
        // goes in unescaped and must be a valid function expression.
        final String script = callbackName + "(" + JSONObject.quote(jsonString == null ? "" : jsonString) + ")";
        // Not View.post: a page loaded ahead is not attached yet, and its answers must still come.
        Runnable call = new Runnable() {
            @Override
            public void run() {
                // evaluateJavascript must run on the main thread; its result is ignored.
                webView.evaluateJavascript(script, null);
            }
        };
        runOnMain(call);
    }
}
