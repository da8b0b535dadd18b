/*
 * Builds page addresses by adding URL-encoded query parameters, and opens an address either in an
 * external browser activity or in WebViewActivity. appendParams does the encoding and joining,
 * buildUrl takes the base address from a map entry, and the open methods check their input and log
 * instead of throwing.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.webveiew.WebViewActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Web page addresses and ways to open them: the system browser or the SDK's WebViewActivity.
 */
public class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    /** The SDK's web pages. */
    public enum WebType {
        RECHARGE, UPDATE, FAQ, ACCOUNT, AUTOCHAT, CHATVIP, CUSTOM, FIND_PWD, ANNOUNCEMENT,
        FLOATVIEW_MENU, NOTIFICATION_FUNCTION
    }

    /**
     * url with params added to its query, values URL-encoded; null values are left out.
     */
    public static String appendParams(String url, Map<String, ?> params) {
        if (url == null) {
            url = "";
        }
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        // The first pair starts with '&' if the address already has a query, else with '?'.
        // Example: "h?x=1" plus {k="v w"} gives "h?x=1&k=v+w".
        char sep = url.contains("?") ? '&' : '?';
        // An address that already ends in '?' or '&' needs no separator before its first pair; sep
        // 0 marks that case.
        if (url.endsWith("?") || url.endsWith("&")) {
            sep = 0;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            // Skipped entries do not use up the separator, so the next kept pair still gets the
            // right one.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            if (sep != 0) {
                builder.append(sep);
            }
            // Every pair after the first written pair is joined with '&'. Pairs follow the map's
            // iteration order.
            sep = '&';
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue().toString()));
        }
        return builder.toString();
    }

    /**
     * The "url" entry of params with the other entries as its query.
     */
    public static String buildUrl(Map<String, ?> params) {
        if (params == null) {
            return "";
        }
        // The copy lets "url" be removed without changing the caller's map. Its HashMap also
        // decides the order of the query pairs. Example: {url="h", id=5} gives "h?id=5".
        Map<String, Object> query = new HashMap<>(params);
        Object url = query.remove("url");
        return appendParams(url == null ? "" : url.toString(), query);
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as '+'. UTF-8 is a charset every Java platform must
            // support, so the fallback is not expected to run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Opens url in the system browser.
     */
    public static void openInBrowser(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openInBrowser without activity or url");
            return;
        }
        try {
            // If no installed app handles ACTION_VIEW for this address, the error is logged and
            // nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no browser for url=" + url);
        }
    }

    public static void openUrl(Activity activity, String url) {
        openInBrowser(activity, url);
    }

    /**
     * Opens url in WebViewActivity with the registered web view.
     */
    public static void startWebView(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogHelper.w(TAG, "startWebView without activity or url");
            return;
        }
        // Only the address is passed. No WebviewOptions extra is added, so the page opens with
        // whatever WebViewActivity uses when that extra is absent.
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra(WebViewActivity.EXTRA_URL, url);
        activity.startActivity(intent);
    }
}
