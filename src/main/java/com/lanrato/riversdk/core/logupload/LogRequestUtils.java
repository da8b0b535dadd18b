/*
 * Builds and sends the synchronous HTTP requests behind chunked log upload, and splits a file
 * length into parts. createUpload obtains an upload id and token or renews a token, and
 * resumeUpload asks how many parts the server already holds. Both start from buildBaseParams plus
 * an uploadId and go through RequestEntity.obtain and postJson. Their replies are turned into
 * result values, with failures mapped to defaults instead of exceptions.
 */
package com.lanrato.riversdk.core.logupload;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiEndpoints;
import com.lanrato.riversdk.core.http.HttpRequestManager;
import com.lanrato.riversdk.core.logupload.model.UploadConfig;
import com.lanrato.riversdk.core.logupload.model.UploadCreateResult;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {

    private static final String TAG = "LogRequestUtils";

    /**
     * 每个分片文件大小256K
     */
    public static final int CHUNK_SIZE = 256 * 1024;

    /**
     * The defaults of -1 and "network error!!" remain only when postJson returned null. Otherwise
     * the server's code, msg and result replace them.
     */
    private static UploadCreateResult handleCreateUploadResult(JSONObject resultObj) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringUtils.toJsonString(resultObj));

        UploadCreateResult result = new UploadCreateResult();
        result.setMsg("network error!!");
        result.setCode(-1);

        if (resultObj != null) {
            int code = resultObj.optInt("code");
            result.setCode(code);

            result.setMsg(resultObj.optString("msg"));

            result.setResult(resultObj.optInt("result"));

            // data is read only when code is 1. The token and uploadId are filled in only when
            // isAllowed is 1, and otherwise msg becomes "permission denied!!".
            if (code == 1) {
                JSONObject data = resultObj.optJSONObject("data");
                int isAllow = data.optInt("isAllowed");
                result.setIsAllowed(isAllow);

                if (isAllow == 1) {
                    // 上传的资源bucket 的token
                    result.setToken(data.optString("token"));
                    // 资源文件的key
                    result.setUploadId(data.optString("uploadId"));
                } else {
                    result.setMsg("permission denied!!");
                }

                // config is a JSON string nested inside data and is parsed with Gson. When it is
                // empty, a default UploadConfig is used so callers always get one after code 1.
                String configStr = data.optString("config");
                if (!TextUtils.isEmpty(configStr)) {
                    result.setConfig(GsonUtils.getGson().fromJson(configStr, UploadConfig.class));
                } else {
                    result.setConfig(new UploadConfig());
                }
            }
        }

        return result;
    }

    /**
     * 获取文件上传码
     *
     * @param uploadId 文件上传id
     */
    public static UploadCreateResult createUpload(String uploadId) {
        // LogUploadHttpHandler passes an empty id to register a new file and the current id to
        // renew an expired token.
        Bundle eventParams = buildBaseParams();
        eventParams.putString("uploadId", uploadId);

        Map<String, String> params = RequestEntity.obtain(eventParams);
        return handleCreateUploadResult(postJson( ApiEndpoints.getSdkInitUrl() + "createUpload", params));
    }

    /**
     * Returns -1 for a null reply or a code other than 1, and otherwise the highest part number
     * the server reports.
     */
    private static int handleUploadProgress(JSONObject resultObj) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.toJsonString(resultObj));
        if (resultObj != null) {
            int code = resultObj.optInt("code");
            if (code == 1) {
                // The last entry of parts is parsed. Example: "1,2,3" gives 3. An empty value
                // means 0 parts uploaded.
                String parts = resultObj.optJSONObject("data").optString("parts");

                return TextUtils.isEmpty(parts) ? 0 : Integer.parseInt(parts.substring(parts.lastIndexOf(',') + 1));
            }
        }

        return -1;
    }

    public static int resumeUpload(String uploadId) {
        Bundle eventParams = buildBaseParams();
        eventParams.putString("uploadId", uploadId);

        Map<String, String> params = RequestEntity.obtain(eventParams);
        // The progress query goes to the fixed log host, not to the ApiEndpoints base used by
        // createUpload.
        return handleUploadProgress(postJson( "https://log-host.example/sdkLog/resumeUpload", params));
    }

    /**
     * Rounds up. Example: 614400 bytes with 262144-byte parts leaves a remainder of 90112, so 2 +
     * 1 = 3 parts, and 524288 bytes gives exactly 2. Any length up to partSize, 0 included, gives
     * 1.
     */
    public static int calculatePartCount(long length, long partSize) {
        long totalPart;
        if (length <= partSize) {
            totalPart = 1;
        } else {
            long remain = length % partSize;
            if (remain != 0) {
                totalPart = length / partSize + 1;
            } else {
                totalPart = length / partSize;
            }
        }

        return (int) totalPart;
    }

    public static Bundle buildBaseParams() {
        String timeStamp = ActivityUtils.getTimestamp();
        String gameCode = SdkInfo.getInstance().getDataMap().getStringData("GAMECODE");
        String ptCode = SdkInfo.getInstance().getDataMap().getStringData("PTCODE");
        String productId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // The Gpid is preferred. The hardware device id is used only when the Gpid is empty and
        // the application object is available, and otherwise the empty value is sent.
        String deviceId = SdkInfo.getInstance().getGpid();
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = ActivityUtils.getDeviceId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle eventParams = new Bundle();
        eventParams.putString("timeStamp", timeStamp);
        eventParams.putString("gameCode", gameCode);
        // The product id is sent under the key gameId.
        eventParams.putString("gameId", productId);
        eventParams.putString("ptCode", ptCode);
        eventParams.putString("deviceId", deviceId);

        return eventParams;
    }

    /**
     * try-with-resources closes the response. The method returns null for an unsuccessful status,
     * a missing body, an IOException or invalid JSON, and callers treat null as a network error.
     */
    private static JSONObject postJson(String requestUrl, Map<String, String> params) {
        try (Response response = HttpRequestManager.getInstance().postRequestSync(requestUrl, params)) {
            if (response.isSuccessful() && response.body() != null) {
                return new JSONObject(response.body().string());
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
