/*
 * Shared award-sharing helpers built on WebRequestUtil: checking that the image file exists and
 * can be opened, validating award fields, and assembling the request Bundle from SDK
 * configuration, the logged-in account and the award info. Activity results and release are passed
 * to an optional SocialAction delegate that subclasses set. Only checkImageFile reports through a
 * callback; validateAwardInfo throws instead.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.social.web.WebRequestUtil;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.action.SocialAction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * description: 有奖分享的公共逻辑
 */
public class SocialShareBase extends WebRequestUtil {
    /**
     * Bundle keys under which ShareAction passes the host and secret to a platform manager's init.
     */
    public static final String SOCIAL_APP_HOST_KEY = "SOCIAL_APP_HOST";
    public static final String SECRET_KEY_NAME = "SECRETKEY";

    /**
     * May stay null, in which case both forwarding methods do nothing.
     */
    protected SocialAction socialDelegate;

    public interface ShareResultCallback {
        void onFinished(int resultCode, String message);
    }

    /**
     * Reports failure through the callback, when there is one, with code 0 and returns false; the
     * caller should stop when false is returned.
     */
    protected boolean checkImageFile(Activity activity,String imagePath, ShareResultCallback callback) {
        File file = new File(imagePath);
        if (!file.exists()) {
            LogHelper.e("WebRequestUtil",imagePath+" does not existw!");
            if (callback != null) {
                callback.onFinished(0, ResourceUtils.getString(activity,"r1_sdk_file_not_exists"));
            }
            return false;
        }

        // Opening a stream proves the file is readable: a file that exists but cannot be opened
        // still fails, reporting the exception message.
        FileInputStream fileInputStream;
        try{
            fileInputStream = new FileInputStream(file);
        }catch(FileNotFoundException e){
            e.printStackTrace();
            if (callback != null) {
                callback.onFinished(0,e.getMessage());
            }
            return false;
        }
        try {
            fileInputStream.close();
        } catch (Exception e) {
            // the stream was only opened to confirm the file is readable
        }
        return true;
    }

    protected void validateAwardInfo(ShareAwardInfo info){
        // All four of award id, server id, role id and role name must be non-empty; callers must
        // catch the exception, since no callback is used here.
        if(info == null ||
                TextUtils.isEmpty(info.getAwardId()) || TextUtils.isEmpty(info.getServerId())
                || TextUtils.isEmpty(info.getRoleId()) || TextUtils.isEmpty(info.getRoleName())){
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    protected Bundle buildShareParams(ShareAwardInfo info){
        Bundle params = new Bundle();
        // Configuration and account values are not checked and may be null in the Bundle.
        String appId = SdkInfo.getInstance().getDataMap().getStringData("FACEBOOK_APP_ID");
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // Seconds, not milliseconds: 1700000000123 ms becomes "1700000000".
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        params.putString("appId",appId);
        params.putString("gameId",gameId);
        params.putString("timestamp",timestamp);
        params.putString("loginAccount",loginAccount);
        // The award id is sent under the name "achievementId".
        params.putString("achievementId",info.getAwardId());
        params.putString("serverId",info.getServerId());
        params.putString("roleId",info.getRoleId());
        params.putString("roleName",info.getRoleName());
        return params;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(socialDelegate != null){
            socialDelegate.onActivityResult(activity,requestCode,resultCode,data);
        }
    }

    public void releaseSocial(Context context) {
        if(socialDelegate != null){
            // Passes the context to the delegate's onAttachContext; nothing else is released here.
            socialDelegate.onAttachContext(context);
        }
    }
}
