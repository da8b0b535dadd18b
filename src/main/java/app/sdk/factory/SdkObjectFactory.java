/*
 * Builds SDK objects from a fully qualified class name by comparing it against a fixed list of
 * names and calling the matching constructor directly. createObject covers the no-argument
 * constructors. createWithArgs picks a constructor by matching the parameter type array exactly
 * and casting the values array into those types. Either method returns null when the name is not
 * listed or no listed signature fits.
 */
package app.sdk.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.gm99.GM99Application;
import com.lanrato.riversdk.gm99.GM99SDKApi;
import com.lanrato.riversdk.gm99.login.view.GM99LoginView;
import com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView;
import com.lanrato.riversdk.gm99.webview.GM99JSMethod;
import com.lanrato.riversdk.gm99.webview.GM99SDKWebview;
import com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter;
import com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar;

public class SdkObjectFactory {

    /**
     * The match is exact and case-sensitive. A null classname matches nothing and yields null, and
     * each successful call returns a new instance.
     */
    public static Object createObject(String classname){

        if("com.lanrato.riversdk.gm99.GM99Application".equals(classname)){
            return new GM99Application();
        }
        else if ("com.lanrato.riversdk.gm99.GM99SDKApi".equals(classname)) {
            return new GM99SDKApi();
        }
        else if("com.lanrato.riversdk.gm99.webview.GM99JSMethod".equals(classname)){
            return new GM99JSMethod();
        }else if("com.lanrato.riversdk.gm99.webview.GM99WebviewActivityPresenter".equals(classname)){
            return new GM99WebviewActivityPresenter();
        }
        // Reached for any name outside the four listed, including names that only createWithArgs
        // can build.
        return null;
    }

    /**
     * args and values are parallel arrays: args[i] is the declared parameter type and values[i]
     * the argument. values must be at least as long as args, and each value must be an instance of
     * its type or the cast throws ClassCastException. Types are compared with ==, so passing a
     * subclass's Class, such as a concrete Activity class, matches no signature.
     */
    public static Object createWithArgs(String classname, Class<?>[] args, Object[] values) {
        if("com.lanrato.riversdk.gm99.webview.GM99SDKWebview".equals(classname)){
            // The three GM99SDKWebview signatures are tried in order: (MutableContextWrapper,
            // ProgressBar), then (MutableContextWrapper, Dialog), then (MutableContextWrapper).
            // Example: {MutableContextWrapper.class, Dialog.class} fails the first check on
            // args[1] and takes the second.
            if (args.length == 2 && MutableContextWrapper.class == args[0] && ProgressBar.class == args[1]) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) values[0];
                ProgressBar progressBar = (ProgressBar) values[1];
                return new GM99SDKWebview(mutableContextWrapper, progressBar);
            }
            if (args.length == 2 && MutableContextWrapper.class == args[0] && Dialog.class == args[1]) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) values[0];
                Dialog dialog = (Dialog) values[1];
                return new GM99SDKWebview(mutableContextWrapper, dialog);
            }
            if (args.length == 1 && MutableContextWrapper.class == args[0]) {
                MutableContextWrapper mutableContextWrapper = (MutableContextWrapper) values[0];
                return new GM99SDKWebview(mutableContextWrapper);
            }
        }
        if("com.lanrato.riversdk.gm99.webview.GM99WebviewToolBar".equals(classname)){
            if (args.length == 2 && Activity.class == args[0] && SDKWebView.class == args[1]) {
                Activity activity = (Activity) values[0];
                SDKWebView sdkWebView = (SDKWebView) values[1];
                return new GM99WebviewToolBar(activity,sdkWebView);
            }
        }
        if("com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView".equals(classname)){
            if (args.length == 2 && Activity.class == args[0] && Bundle.class == args[1]) {
                Activity activity = (Activity) values[0];
                Bundle bundle = (Bundle) values[1];
                return new GM99PurchaseView(activity,bundle);
            }
        }

        if("com.lanrato.riversdk.gm99.login.view.GM99LoginView".equals(classname)){
            if (args.length == 2 && Activity.class == args[0] && Bundle.class == args[1]) {
                Activity activity = (Activity) values[0];
                Bundle bundle = (Bundle) values[1];
                return new GM99LoginView(activity,bundle);
            }
            if (args.length == 1 && Activity.class == args[0]) {
                Activity activity = (Activity) values[0];
                return new GM99LoginView(activity);
            }

        }
        // A listed name whose signature fit nothing falls through the later checks, since each
        // compares a different name, and ends here.
        return null;
    }
}
