/*
 * Persists login and account state in two preference files. The realtime file holds the current
 * session: user id, tokens, role, logon and bind status, and current user type. The app file holds
 * values kept across a logout: saved username and password, the recent-account list, flags, locale
 * and deeplink data. saveUserProfile and saveRole write each value twice, once into the object
 * returned by UserInformation.getInstance() and once as a Bundle into the realtime file, so the
 * getters here can read the values back from preferences. clearLogin wipes only the realtime file,
 * and the recent-account list is a single comma-terminated string of name-password pairs.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.AccountInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginDao implements KeyValueStore {

    public static final String LOG_TAG = "LoginDao";
    /**
     * 实时登录相关信息
     */
    protected static String REALTIME_PREF_FILE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * File for values that survive clearLogin, which clears only REALTIME_PREF_FILE; both files
     * use some of the same key names, such as PREF_USERNAME, without sharing their values.
     */
    protected static String PREF_FILE = "RIVERSDK_LOGIN_SP_STORAGE";

    public static final int VERSION = 3;

    /**
     * Requires a non-empty ID and LOGIN_ACCOUNT in the response; if either is missing it logs and
     * returns before touching memory or preferences, so an incomplete response leaves the previous
     * session as it was. Other keys read with optString or optInt fall back to an empty string or
     * 0 when absent.
     */
    public void saveUserProfile(Context applicationContext, UserType userType, JSONObject dataObject) {
        if (dataObject == null) {
            return;
        }
        if (StringUtils.isEmpty(dataObject.optString("ID"))
                || StringUtils.isEmpty(dataObject.optString("LOGIN_ACCOUNT"))) {
            LogHelper.e(LOG_TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(LOG_TAG, "updateUserProfile dataObject:" + dataObject);
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);
        // 初始登陆的uid
        UserInformation.getInstance().setFirstLoginUid(userId);

        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBindingUser(bindingUser);

        // loginAccount may be replaced below for bound accounts, but the first-login account set
        // here keeps the LOGIN_ACCOUNT value.
        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);

        // 初始登陆的loginAccount
        UserInformation.getInstance().setFirstLoginAccount(loginAccount);
        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);

        String loginTimestamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimestamp(loginTimestamp);
        // 保存loginStatus
        UserInformation.getInstance().setLoginStatus(true);

        // A null userType leaves the in-memory user type unchanged, while the bundle below still
        // passes null for PREF_CUR_USERTYPE.
        if (userType != null) {
            UserInformation.getInstance().setUserType(userType);
        }
        // 是否为绑定账号
        boolean isBind = false;
        // optInt returns 0 for a missing key. Example: IS_BINDING=1 with BINDING_USER "b@x" makes
        // "b@x" the login account in memory and in PREF_LOGINACCOUNT. If IS_BINDING and USER_TYPE
        // are both absent, isBind is also true, because the missing USER_TYPE reads as 0.
        int isSetBinding = dataObject.optInt("IS_BINDING");
        if (isSetBinding == 1) {
            isBind = true;
            loginAccount = bindingUser;
            UserInformation.getInstance().setLoginAccount(loginAccount);
        } else {
            int iUserType = dataObject.optInt("USER_TYPE");
            if (iUserType == 0) {
                isBind = true;
            }
        }
        // The bind result also sets the in-memory auto-logon flag; the persisted
        // PREF_AUTO_LOGON_FLAG in the app file is written separately by setAutoLogon.
        UserInformation.getInstance().setAutoLogon(isBind);

        // These keys must match the ones read by the realtime getters below (getUserId,
        // getGameToken, getLoginToken, getLoginTimestamp, isLogonStatus, isBind,
        // getCurrentUserType); renaming one here without the other stops that value from being
        // read back.
        Bundle userProfileBundle = new Bundle();
        userProfileBundle.putString("PREF_USERID", userId);
        userProfileBundle.putString("PREF_BINDINGUSER", bindingUser);
        userProfileBundle.putString("PREF_LOGINACCOUNT", loginAccount);
        userProfileBundle.putBoolean("PREF_LOGON_STATUS", true);
        userProfileBundle.putString("PREF_LOGIN_TOKEN", loginToken);
        userProfileBundle.putString("PREF_GAME_TOKEN", gameToken);
        userProfileBundle.putString("PREF_LOGIN_TIMESTAMP", loginTimestamp);
        userProfileBundle.putString("PREF_CUR_USERTYPE", userType == null ? null : userType.toString());

        userProfileBundle.putBoolean("PREF_ISBIND", isBind);
        PreferenceUtils.putBundle(applicationContext, REALTIME_PREF_FILE, userProfileBundle);
    }

    /**
     * Writes role info into memory and into the realtime file; getServerCode, getRoleId,
     * getRoleName and getRoleLevel read these keys back, and clearLogin discards them.
     */
    public void saveRole(Context applicationContext, String serverCode, String roleId, String roleName, String roleLevel) {
        // 内存中保存一份
        UserInformation.getInstance().setServerId(serverCode);
        UserInformation.getInstance().setRoleId(roleId);
        UserInformation.getInstance().setRoleName(roleName);
        UserInformation.getInstance().setRoleLevel(roleLevel);
        // preference中保存一份
        Bundle roleBundle = new Bundle();
        roleBundle.putString("PREF_SERVER_CODE", serverCode);
        roleBundle.putString("PREF_ROLE_ID", roleId);
        roleBundle.putString("PREF_ROLE_NAME", roleName);
        roleBundle.putString("PREF_ROLE_LEVEL", roleLevel);
        PreferenceUtils.putBundle(applicationContext, REALTIME_PREF_FILE, roleBundle);
    }

    /**
     * Writes any bundle into the realtime file, so its keys are removed by clearLogin;
     * saveAppBundle writes to the app file instead.
     */
    public void saveBundle(Context applicationContext, Bundle bundle) {
        PreferenceUtils.putBundle(applicationContext, REALTIME_PREF_FILE, bundle);
    }

    /**
     * Removes every realtime key, including user id, tokens, role and logon status, while the
     * saved credentials, account list and flags in PREF_FILE stay.
     */
    public void clearLogin(Context applicationContext) {
        PreferenceUtils.clear(applicationContext, REALTIME_PREF_FILE);
    }

    /**
     * Defaults to false, so logging reads as off until setLogEnabledFlag stores true.
     */
    public boolean isLogEnabledFlag(Context applicationContext) {
        return PreferenceUtils.getBoolean(applicationContext, PREF_FILE, "PREF_LOG_STATUS", false);
    }

    public void setLogEnabledFlag(Context applicationContext, boolean openDebug) {
        PreferenceUtils.putBoolean(applicationContext, PREF_FILE, "PREF_LOG_STATUS", openDebug);
    }

    public void setAutoLogon(Context applicationContext, boolean autoLogonFlag) {
        PreferenceUtils.putBoolean(applicationContext, PREF_FILE, "PREF_AUTO_LOGON_FLAG", autoLogonFlag);
    }

    public boolean isAutoLogon(Context applicationContext) {
        return PreferenceUtils.getBoolean(applicationContext, PREF_FILE, "PREF_AUTO_LOGON_FLAG", false);
    }

    /**
     * Returns 1 when the key has never been written, until setFirstLogonFlag stores another value.
     */
    public int getFirstLogonFlag(Context applicationContext) {
        return PreferenceUtils.getInt(applicationContext, PREF_FILE, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void setFirstLogonFlag(Context applicationContext, int firstLogonFlag) {
        PreferenceUtils.putInt(applicationContext, PREF_FILE, "PREF_FIRST_LOGON_FLAG", firstLogonFlag);
    }

    public void setUsername(Context applicationContext, String username) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_USERNAME", username);
    }

    public String getUsername(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_USERNAME", "");
    }

    /**
     * Only NORMAL_TYPE logins with a non-empty username and password store credentials and update
     * the recent-account list. Every call still records userType, which setUserType skips when it
     * is null, and sets the persisted auto-logon flag to true.
     */
    public void saveLoginCredentials(Context applicationContext, String username, String password, UserType userType) {
        if (UserType.NORMAL_TYPE == userType && StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(password)) {
            setUsername(applicationContext, username);
            setPassword(applicationContext, password);
            //保存多账号
            saveAccount(applicationContext, username, password);
        }
        setUserType(applicationContext, userType);
        setAutoLogon(applicationContext, true);
    }

    public void setPassword(Context applicationContext, String password) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_PWD", password);
    }

    public String getPassword(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_PWD", "");
    }

    /**
     * 保存登录多个账号
     */
    public void saveAccount(Context applicationContext, String username, String password) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return;
        }

        // The stored form is like "a-1,b-2,"; String.split drops the trailing empty item and gives
        // ["a-1","b-2"].
        String accounts = PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_ACCOUNTS", "");
        String newAccount = username + "-" + password;
        String newAccounts = accounts;
        if (StringUtils.isNotEmpty(accounts)) {
            String[] sepAccounts = accounts.split(",");
            // A stored value made only of commas, such as ",", splits into an empty array, and the
            // method returns without writing.
            if (sepAccounts == null || sepAccounts.length == 0) {
                return;
            }
            boolean has = false;
            for (int i = 0; i < sepAccounts.length; i++) {
                String account = sepAccounts[i];
                // A limit of 2 splits only at the first dash, so a password containing dashes
                // stays whole: "a-x-y" gives name "a" and password "x-y".
                String[] userPwd = account.split("-", 2);
                String name = userPwd[0];
                String pwd = userPwd[1];
                if (name.equals(username)) { // 同一个用户
                    has = true;
                    // Example: with "a-1,b-2," stored, saving a/9 gives "a-9,b-2,", and a keeps
                    // its old position. Saving a/1 finds no change, so newAccounts keeps the old
                    // string and writes it back unchanged.
                    if (!pwd.equals(password)) { // 密码不相同，则替换
                        sepAccounts[i] = newAccount;
                        newAccounts = TextUtils.join(",", sepAccounts) + ",";
                    }
                    break;
                }
            }
            if (!has) {
                // Example: "a-1,b-2," plus c/3 gives "c-3,a-1,b-2,", with the new entry placed
                // first.
                if (sepAccounts.length < 3) { // 新增账号，最多保留3个
                    newAccounts = newAccount + "," + accounts;
                } else {
                    // With three or more entries stored, the new one is followed only by the first
                    // two old ones, so the rest are dropped: "a-1,b-2,c-3," plus d/4 gives
                    // "d-4,a-1,b-2,".
                    StringBuffer sb = new StringBuffer();
                    sb.append(newAccount);
                    sb.append(",");
                    for (int i = 0; i < 2; i++) {
                        sb.append(sepAccounts[i]);
                        sb.append(",");
                    }
                    newAccounts = sb.toString();
                }
            }
        } else {
            // First saved account; the trailing comma keeps the same comma-terminated form as the
            // other branches.
            newAccounts = newAccount + ",";
        }
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_ACCOUNTS", newAccounts);
    }

    /**
     * 从预先保存的多个账号中移除指定账号
     */
    public void removeAccount(Context applicationContext, String username) {
        String accounts = PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accounts)) {
            String[] sepAccounts = accounts.split(",");
            if (sepAccounts == null || sepAccounts.length == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < sepAccounts.length; i++) {
                String account = sepAccounts[i];
                // Matching on the name plus a dash keeps similar names: removing "a" drops "a-1"
                // but keeps "ab-2". Each remaining entry is added back with a trailing comma, so
                // removing the only entry stores an empty string.
                if (account.startsWith(username + "-")) {
                    continue;
                } else {
                    sb.append(account);
                    sb.append(",");
                }
            }
            PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_ACCOUNTS", sb.toString());
        }
    }

    /**
     * 获取之前登录的多个账号
     */
    public ArrayList<AccountInfo> getAccounts(Context applicationContext) {
        String accounts = PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_ACCOUNTS", "");
        ArrayList<AccountInfo> res = new ArrayList<AccountInfo>();
        if (StringUtils.isNotEmpty(accounts)) {
            // Entries come back in stored order, with new additions at the front; with no saved
            // list the result is an empty list, not null.
            String[] sepAccounts = accounts.split(",");
            if (sepAccounts == null || sepAccounts.length == 0) {
                return res;
            }
            for (int i = 0; i < sepAccounts.length; i++) {
                String account = sepAccounts[i];
                // Same two-part split as in saveAccount, so any dashes after the first one belong
                // to the password.
                String[] userPwd = account.split("-", 2);
                AccountInfo accountInfo = new AccountInfo(userPwd[0], userPwd[1]);
                res.add(accountInfo);
            }
        }
        return res;
    }

    /**
     * Uses the key PREF_USERNAME in the realtime file, separate from the value setUsername writes
     * to the app file; clearLogin removes only this one.
     */
    public void setRealtimeUsername(Context applicationContext, String username) {
        PreferenceUtils.putString(applicationContext, REALTIME_PREF_FILE, "PREF_USERNAME", username);
    }

    public String getRealtimeUsername(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_USERNAME", "");
    }

    public void setGpid(Context applicationContext, String gpid) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_GPID", gpid);
    }

    public String getGpid(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_GPID", "");
    }

    public String getGameToken(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_GAME_TOKEN", "");
    }

    public void setLogonStatus(Context applicationContext, boolean loginStatus) {
        PreferenceUtils.putBoolean(applicationContext, REALTIME_PREF_FILE, "PREF_LOGON_STATUS", loginStatus);
    }

    /**
     * Defaults to false, so a cleared or never-written realtime file reads as logged out.
     */
    public boolean isLogonStatus(Context applicationContext) {
        return PreferenceUtils.getBoolean(applicationContext, REALTIME_PREF_FILE, "PREF_LOGON_STATUS", false);
    }

    public void setScreenOrientation(Context applicationContext, int screenOrientation) {
        PreferenceUtils.putInt(applicationContext, PREF_FILE, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public int getScreenOrientation(Context applicationContext) {
        // Returns -1 when no orientation has been stored.
        return PreferenceUtils.getInt(applicationContext, PREF_FILE, "PREF_SCREEN_ORIENTATION", -1);
    }

    public void setApps(Context applicationContext, String apps) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_APPS", apps);
    }

    public String getApps(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_APPS", "");
    }

    public void setAppLocale(Context applicationContext, int appLocale) {
        PreferenceUtils.putInt(applicationContext, PREF_FILE, "PREF_APP_LOCALE", appLocale);
    }

    public int getAppLocale(Context applicationContext) {
        return PreferenceUtils.getInt(applicationContext, PREF_FILE, "PREF_APP_LOCALE", 0);
    }

    public String getLoginTimestamp(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getRoleId(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_ROLE_ID", "");
    }

    public String getLoginToken(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_LOGIN_TOKEN", "");
    }

    /**
     * A null userType is ignored and the earlier stored string stays; getUserType returns that
     * string, or an empty string if none was stored.
     */
    public void setUserType(Context applicationContext, UserType userType) {
        if (userType != null) {
            PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_USERTYPE", userType.toString());
        }
    }

    public String getUserType(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_USERTYPE", "");
    }

    public void setUserIdValue(Context applicationContext, String userId) {
        PreferenceUtils.putString(applicationContext, REALTIME_PREF_FILE, "PREF_USERID", userId);
    }

    public String getUserId(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_USERID", "");
    }

    public void setThirdPlatform(Context applicationContext, String thirdPlatform) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_THRID_PLATFORM", thirdPlatform);
    }

    public String getThirdPlatform(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_THRID_PLATFORM", "");
    }

    public void setDeeplinkFlag(Context applicationContext, int deeplinkFlag) {
        PreferenceUtils.putInt(applicationContext, PREF_FILE, "PREF_DEEPLINK_FLAG", deeplinkFlag);
    }

    public int getDeeplinkFlag(Context applicationContext) {
        return PreferenceUtils.getInt(applicationContext, PREF_FILE, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeeplinkUrl(Context applicationContext, String deeplinkUrl) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_DEEPLINK_URL", deeplinkUrl);
    }

    public String getDeeplinkUrl(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_DEEPLINK_URL", "");
    }

    /**
     * Ignores null, unlike saveUserProfile, which passes null for this key to putBundle when its
     * userType is null.
     */
    public void setCurrentUserType(Context applicationContext, UserType userType) {
        if (userType != null) {
            PreferenceUtils.putString(applicationContext, REALTIME_PREF_FILE, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    /**
     * When nothing is stored, the default is the string form of NULL_TYPE, which
     * UserType.toUserType converts back; otherwise the stored string is the toString form written
     * by saveUserProfile or setCurrentUserType.
     */
    public UserType getCurrentUserType(Context applicationContext) {
        return UserType.toUserType(PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString()));
    }

    public void setAppLanguage(Context applicationContext, String appLanguage) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_APPLANGUAGE", appLanguage);
    }

    public String getAppLanguage(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_APPLANGUAGE", "");
    }

    public boolean isBind(Context applicationContext) {
        return PreferenceUtils.getBoolean(applicationContext, REALTIME_PREF_FILE, "PREF_ISBIND", false);
    }

    public void setBind(Context applicationContext, boolean isBind) {
        PreferenceUtils.putBoolean(applicationContext, REALTIME_PREF_FILE, "PREF_ISBIND", isBind);
    }

    /**
     * Kept in the app file, so it survives clearLogin, unlike the first-login values held only in
     * memory by saveUserProfile.
     */
    public void setFirstLoginAccount(Context applicationContext, String firstLoginAccount) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_FIRST_LOGINACCOUNT", firstLoginAccount);
    }

    public String getFirstLoginAccount(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void setCustomUserId(Context applicationContext, String customUserId) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_CUSTOM_USERID", customUserId);
    }

    public String getCustomUserId(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_CUSTOM_USERID", "");
    }

    public String getRoleLevel(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_ROLE_LEVEL", "");
    }

    public String getServerCode(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_SERVER_CODE", "");
    }

    public String getRoleName(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, REALTIME_PREF_FILE, "PREF_ROLE_NAME", "");
    }

    public void setFirstUserId(Context applicationContext, String uid) {
        PreferenceUtils.putString(applicationContext, PREF_FILE, "PREF_FIRST_USERID", uid);
    }

    public String getFirstUserId(Context applicationContext) {
        return PreferenceUtils.getString(applicationContext, PREF_FILE, "PREF_FIRST_USERID", "");
    }

    @Override
    public String getString(Context applicationContext, String key, String defValue){
        return null;
    }

    @Override
    public boolean getBool(Context applicationContext, String key, boolean defValue){
        return false;
    }

    @Override
    public int getInt(Context applicationContext, String key, int defValue){
        return 0;
    }

    @Override
    public long getLong(Context applicationContext, String key, long defValue){
        return 0;
    }

    @Override
    public void setBool(Context applicationContext, String key, boolean value){

    }

    @Override
    public void setInt(Context applicationContext, String key, int value){

    }

    @Override
    public void setLong(Context applicationContext, String key, long value){

    }

    @Override
    public void setString(Context applicationContext, String key, String value){

    }

    @Override
    public void setBundle(Context applicationContext, Bundle bundle){

    }

    /**
     * Generic write into the app file through writePreference; setRealtimeValue does the same for
     * the realtime file.
     */
    public void setValue(Context applicationContext, String key, Object value) {
        writePreference(applicationContext, PREF_FILE, key, value);
    }

    public void setRealtimeValue(Context applicationContext, String key, Object value) {
        writePreference(applicationContext, REALTIME_PREF_FILE, key, value);
    }

    public void saveAppBundle(Context applicationContext, Bundle bundle) {
        PreferenceUtils.putBundle(applicationContext, PREF_FILE, bundle);
    }

    /**
     * Accepts only String, Integer and Boolean values; a null or any other type, such as a Long,
     * returns without writing and without raising an error.
     */
    protected void writePreference(Context applicationContext, String file, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof String) {
            PreferenceUtils.putString(applicationContext, file, key, value.toString());
        } else if (value instanceof Integer) {
            PreferenceUtils.putInt(applicationContext, file, key, (Integer) value);
        } else if (value instanceof Boolean) {
            PreferenceUtils.putBoolean(applicationContext, file, key, (Boolean) value);
        }
    }
}
