/*
 * Static helpers that shape the parameter maps of monitoring events before they are sent, each
 * changing the passed map in place. addPublicParams stamps device, app, SDK and user fields from
 * the SdkInfo and UserInformation singletons. addUserParams writes only the account and role
 * fields, turning nulls into empty strings. clipGetRequestUrl removes the query from a url entry,
 * and handleMsg flattens and shortens a msg entry.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;

import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackEventUtil {
    public static final String TAG = "TrackEventUtil";
    /**
     * Upper bound, in characters, on the msg value that handleMsg keeps.
     */
    public static final int MSG_MAX_LENGTH = 500;
    public static void addPublicParams(Map<String, Object> map) {
        UserInformation userInfo = UserInformation.getInstance();

        String loginAccount = userInfo.getLoginAccount();
        String gameId = SdkInfo.getInstance().getDataMap().getStringData("PRODUCTID");
        // Time in epoch milliseconds, as a string, taken when the public params are added rather
        // than when the event happened.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        UserType userType = userInfo.getUserType();
        String userTypeName = userType == null ? "" : userType.name();
        map.put("country", SdkInfo.getInstance().getCountry());
        map.put("loginAccount", loginAccount);
        // userType, roleId, roleName and serverId are filled only when the caller has not set
        // them, so event-specific values win. Every other key here is overwritten.
        if (!map.containsKey("userType")) {
            map.put("userType", userTypeName);
        }
        map.put("language", SdkInfo.getInstance().getLanguage());
        map.put("battery", SdkInfo.getInstance().getBattery());
        map.put("isFirst", String.valueOf(userInfo.getFirstRunFlag()));
        map.put("phoneModel", SdkInfo.getInstance().getPhoneModel());
        map.put("devicePlate", SdkInfo.getInstance().getDevicePlate());
        map.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        map.put("osVersion", SdkInfo.getInstance().getOsVersion());
        map.put("publishPlatForm", SdkInfo.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        map.put("sdkVersion", SdkInfo.getInstance().getSdkVersion());
        map.put("sdkVersionName", SdkInfo.getInstance().getSdkVersionName());
        map.put("gameId", gameId);
        map.put("netType", SdkInfo.getInstance().getNetType());
        map.put("timeZone", SdkInfo.getInstance().getTimeZone());
        map.put("packageVersion", SdkInfo.getInstance().getPackageVersion());
        map.put("timeStamp", timeStamp);
        map.put("ratio", SdkInfo.getInstance().getRatio());
        map.put("appLanguage", userInfo.getAppLanguage());
        map.put("device_brand", android.os.Build.BRAND);
        map.put("gameVersion", RiverDataMonitor.getInstance().getGameVersion());
        if (!map.containsKey("roleId")) {
            map.put("roleId", userInfo.getRoleId());
        }

        if (!map.containsKey("roleName")) {
            map.put("roleName", userInfo.getRoleName());
        }

        if (!map.containsKey("serverId")) {
            map.put("serverId", userInfo.getServerId());
        }
    }

    /**
     * Unlike addPublicParams, this overwrites all four keys and replaces null values with empty
     * strings.
     */
    public static void addUserParams(Map<String, Object> map) {
        UserInformation users = UserInformation.getInstance();
        String loginAccount = users.getLoginAccount();
        String roleId = users.getRoleId();
        String roleName = users.getRoleName();
        String serverId = users.getServerId();
        map.put("loginAccount", loginAccount == null ? "" : loginAccount);
        map.put("roleId", roleId == null ? "" : roleId);
        map.put("roleName", roleName == null ? "" : roleName);
        map.put("serverId", serverId == null ? "" : serverId);
    }

    /**
     * 网络错误上报的值 从第一个 ？ 截取
     */
    public static void clipGetRequestUrl(Map<String, Object> pub) {
        Object urlValue =  pub.get("url");
        if(urlValue == null){
            return;
        }
        String urlString = (String) urlValue;
        if (TextUtils.isEmpty(urlString)) {
            return;
        }
        int index = urlString.indexOf("?");
        // For /api/login?token=1 the index is 10, and the stored url becomes /api/login. With no ?
        // (index -1), or a ? at position 0, the value is kept unchanged.
        urlString = index > 0 ? urlString.substring(0, index) : urlString;
        pub.put("url", urlString);
    }

    /**
     * Does nothing when msg is absent or empty; otherwise the cleaned value replaces the original
     * under the same key.
     */
    public static void handleMsg(Map<String, Object> pubMap){
        String msg = (String)pubMap.get("msg");
        if(!TextUtils.isEmpty(msg)){
            /**
             * 过滤 回车 \t \r\n \" 替换为空格
             */
            Pattern pattern =  Pattern.compile("\"|\t|\r|\n");
            // Each double quote, tab, carriage return or newline becomes one space, so a CRLF pair
            // becomes two spaces and the length does not change.
            Matcher matcher = pattern.matcher(msg);
            msg = matcher.replaceAll(" ");
            // Truncation runs after the replacement, so a 620-character message is cut to its
            // first 500 characters, while exactly 500 is kept whole.
            if(msg.length() > MSG_MAX_LENGTH){
                msg = msg.substring(0,MSG_MAX_LENGTH);
            }

            pubMap.put("msg", msg);
        }
    }
}
