/*
 * Sends one delivery request for a resupply. execute gets the parameter map from PurchaseFlow
 * using the paired order and purchase data, then adds any extra params and resolves the URL for
 * the purchase's platform. request then posts synchronously and parses the response body as JSON
 * into a ResupplyResult. Equality and hashing use only the tag. The callback and the needRetry
 * flag are only stored and exposed here, for whatever code schedules the task.
 */
package com.lanrato.riversdk.core.resupply.task;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.purchase.PurchaseFlow;
import com.lanrato.riversdk.core.resupply.callback.ResupplyResultCallback;
import com.lanrato.riversdk.core.resupply.model.ResupplyInfo;
import com.lanrato.riversdk.core.resupply.model.ResupplyResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverTask implements ResupplyTask {

    /**
     * Incremented once per execute call that passes the input checks, before the request is made,
     * so failed attempts are counted too.
     */
    protected int resupplyTime = 0;
    protected String tag;
    protected ResupplyInfo resupplyInfo;
    /**
     * Merged after buildDeliverParams, so a key here replaces the same key from the built map.
     */
    protected Map<String, String> extraParams;

    protected ResupplyResultCallback<JSONObject> callback;

    protected boolean needRetry = true;

    public DeliverTask(
            String tag, ResupplyInfo resupplyInfo) {
        this.tag = tag;
        this.resupplyInfo = resupplyInfo;
        extraParams = new HashMap<>();
    }

    public void putParam(String key, String value) {
        extraParams.put(key, value);
    }

    public ResupplyResultCallback<JSONObject> getCallback() {
        return callback;
    }

    public ResupplyInfo getResupplyInfo() {
        return resupplyInfo;
    }

    public int getResupplyTime() {
        return resupplyTime;
    }

    public boolean isNeedRetry() {
        return needRetry;
    }

    /**
     * Tasks match by tag only, and only when this tag passes StringUtils.isNotEmpty; the resupply
     * info is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DeliverTask)) {
            return super.equals(obj);
        }

        DeliverTask deliverTask = (DeliverTask) obj;
        return StringUtils.isNotEmpty(tag)
                && tag.equals(deliverTask.tag);
    }

    /**
     * Hashes the tag alone to stay consistent with equals. Objects.hash needs API 19 (KITKAT), so
     * older devices use tag.hashCode directly.
     */
    @Override
    public int hashCode() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ?
                Objects.hash(tag) : tag.hashCode();
    }

    @Override
    public String toString() {
        return "DeliverTask{" +
                "tag='" + tag + "'" +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }

    public void setCallback(ResupplyResultCallback<JSONObject> resupplyCallback) {
        this.callback = resupplyCallback;
    }

    public void disableRetry() {
        needRetry = false;
    }

    @Override
    public ResupplyResult execute(PurchaseFlow serverAction) {
        // A null flow, or missing order or purchase data, returns CODE_UNKNOWN_ERROR without
        // incrementing resupplyTime.
        if (serverAction == null) {
            return new ResupplyResult(ResupplyResult.CODE_UNKNOWN_ERROR, "UNKNOWN ERROR");
        } else {
            if (resupplyInfo == null || resupplyInfo.getStorePurchaseData() == null
                    || resupplyInfo.getOrderInfo() == null) {
                return new ResupplyResult(ResupplyResult.CODE_UNKNOWN_ERROR, "Empty parameters");
            } else {
                resupplyTime++;
                Map<String, String> resupplyParams = serverAction.buildDeliverParams(
                        resupplyInfo.getOrderInfo(), resupplyInfo.getStorePurchaseData());
                if (extraParams != null && extraParams.size() > 0) {
                    resupplyParams.putAll(extraParams);
                }
                // The delivery URL is chosen per platform of the store purchase data.
                String url = serverAction.getDeliverUrl(resupplyInfo.getStorePurchaseData().getPlatform());
                return request(url,
                        resupplyParams);
            }
        }
    }

    private ResupplyResult request(String url, Map<String, String> params) {
        // An empty URL or a null param map is rejected with CODE_UNKNOWN_ERROR before any network
        // call.
        if (TextUtils.isEmpty(url) || params == null) {
            return new ResupplyResult(ResupplyResult.CODE_UNKNOWN_ERROR, "Empty parameters");
        }
        // try-with-resources closes the Response on every path, including when reading or parsing
        // the body throws.
        try (Response response = HttpRequestManager.getInstance()
                    .postRequestSync(url, params)) {
            // Only a 2xx response with a body becomes CODE_SUCCESS. A body that fails to parse
            // throws JSONException and ends up as CODE_REQUEST_FAILED.
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    String body = response.body().string();
                    ResupplyResult result = new ResupplyResult(ResupplyResult.CODE_SUCCESS, "SUCCESS");
                    result.setResult(new JSONObject(body));
                    return result;
                }
            }
            // Reached for a non-2xx response or a missing body; the message joins the body object
            // and the HTTP status message.
            return new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED,
                    response.body() + ":" + response.message());
        } catch (IOException e) {
            e.printStackTrace();
            return new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED, e.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new ResupplyResult(ResupplyResult.CODE_REQUEST_FAILED, e.toString());
        }
    }
}
