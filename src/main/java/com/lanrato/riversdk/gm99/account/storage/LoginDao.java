/*
 * Stores GM99 login settings in SharedPreferences through PreferenceUtils, as a lazily created
 * singleton that extends the core LoginDao. The getBool, getString, setBool and setString
 * overrides send every keyed read and write made here to PREF_FILE_NAME. That file holds the
 * privacy flags, the float-view URL, the float-view FunctionInfo serialized with Gson, and the
 * record-user-info switch. The first-play account list is different: it is read and written
 * directly against the base class's PREF_FILE under the "PREF_FIRST_PLAY" key.
 * saveLoginCredentials decides which credentials are stored after a successful login.
 */
package com.lanrato.riversdk.gm99.account.storage;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 保存登录信息
 */
public class LoginDao extends com.lanrato.riversdk.core.login.dao.LoginDao {
    public static final String LOG_TAG = "GM99LoginDao";

    /**
     * volatile is needed for the double-checked locking below, so another thread can never see a
     * reference to a partly constructed instance.
     */
    private static volatile LoginDao instance;

    private LoginDao() {
    }

    public static LoginDao getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (LoginDao.class) {
                if (instance == null) {
                    instance = new LoginDao();
                }
            }
        }
        return instance;
    }

    private static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    /**
     * Key for whether usernames and passwords may be stored. It reads as true until
     * setRecordUserInfo(false) is called.
     */
    private static final String RECORD_RECORD_USER_INFO  = "RECORD_RECORD_USER_INFO";

    /**
     * Every override below reads and writes this file, not the base class's PREF_FILE.
     */
    public static final String PREF_FILE_NAME = "RIVERSDK_GM99_SDK_DATA_PREF_FILE_NAME";

    // 是否已经同意登录隐私授权
    private static final String PREF_IS_AGREE_PRIVACY = "PREF_IS_AGREE_PRIVACY";
    // 是否已展示登录隐私授权
    private static final String PREF_IS_SHOW_PRIVACY  = "PREF_IS_SHOW_PRIVACY";

    private static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";

    /**
     * Returns null in two cases: when nothing is stored (setFloatViewFunInfo writes "" for null),
     * and when the stored JSON fails to parse, which is logged. Callers must handle null.
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String floatViewFunInfoStr = getString(context, PREF_FLOAT_VIEW_FUN_INFO, "");
        if (StringUtils.isEmpty(floatViewFunInfoStr)) {
            return null;
        }

        try {
            return GsonUtils.getGson().fromJson(floatViewFunInfoStr, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(LOG_TAG, "getFloatViewFunInfo error:" + e.toString());
        }

        return null;
    }

    public boolean isAgreePrivacy(Context context) {
        return getBool(context, PREF_IS_AGREE_PRIVACY, false);
    }

    public String getFloatViewUrl(Context context) {
        return getString(context, PREF_FLOAT_VIEW_URL, "");
    }

    public boolean isRecordUserInfo(Context context) {
        // Defaults to true, so saveLoginCredentials stores normal-account credentials unless
        // recording has been switched off.
        return getBool(context, RECORD_RECORD_USER_INFO, true);
    }

    public boolean isShowPrivacy(Context context) {
        return getBool(context, PREF_IS_SHOW_PRIVACY, false);
    }

    public void setRecordUserInfo(Context context, boolean isRecord) {
        setBool(context, RECORD_RECORD_USER_INFO, isRecord);
    }

    public void setShowPrivacy(Context context, boolean isShowPrivacy) {
        setBool(context, PREF_IS_SHOW_PRIVACY, isShowPrivacy);
    }

    public void setAgreePrivacy(Context context, boolean privacyStatus) {
        setBool(context, PREF_IS_AGREE_PRIVACY, privacyStatus);
    }

    /**
     * Redirects the base class's keyed reads to this class's own preference file.
     */
    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, PREF_FILE_NAME, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, PREF_FILE_NAME, key, defaultValue);
    }

    /**
     * Appends the account to the comma-separated list unless it is already there; an empty or null
     * account is ignored. Example: empty store plus "a" gives ",a"; then "b" gives ",a,b"; saving
     * "a" again leaves the value unchanged.
     */
    public void saveFirstPlayAccount(Context context, String account) {
        if (StringUtils.isEmpty(account)) {
            return;
        }

        String firstPlayAccounts =
                PreferenceUtils.getString(context, LoginDao.PREF_FILE, "PREF_FIRST_PLAY", "");
        if (StringUtils.isNotEmpty(firstPlayAccounts)) {
            String[] accounts = firstPlayAccounts.split(",");
            if (accounts == null || accounts.length == 0) {
                return;
            }

            // Matching is exact and case-sensitive, element by element.
            for (int i = 0; i < accounts.length; i++) {
                if (account.equals(accounts[i])) {
                    return;
                }
            }

            firstPlayAccounts = firstPlayAccounts + "," + account;
        } else {
            // The first entry is stored with a leading comma, so split yields an empty first
            // element, which never equals a non-empty account.
            firstPlayAccounts = "," + account;
        }
        PreferenceUtils.putString(context, LoginDao.PREF_FILE, "PREF_FIRST_PLAY", firstPlayAccounts);
    }

    /** The accounts that have played on this device, comma-joined; "" when none. */
    public String getFirstPlayAccount(Context context) {
        return PreferenceUtils.getString(context, LoginDao.PREF_FILE, "PREF_FIRST_PLAY", "");
    }

    /**
     * True only when the account is an exact element of the stored list. Example: with ",a,b", "b"
     * gives true and "ab" gives false. An empty account or empty list gives false.
     */
    public boolean isFirstPlayAccount(Context context, String account) {
        if (StringUtils.isEmpty(account)) {
            return false;
        }

        String firstPlayAccounts =
                PreferenceUtils.getString(context, LoginDao.PREF_FILE, "PREF_FIRST_PLAY", "");
        if (StringUtils.isEmpty(firstPlayAccounts)) {
            return false;
        }

        String[] accounts = firstPlayAccounts.split(",");
        if (accounts == null || accounts.length == 0) {
            return false;
        }

        boolean isFirstPlayAccount = false;
        for (int i = 0; i < accounts.length; i++) {
            if (account.equals(accounts[i])) {
                isFirstPlayAccount = true;
                break;
            }
        }
        return isFirstPlayAccount;
    }

    public void setFloatViewUrl(Context context, String floatViewUrl) {
        setString(context, PREF_FLOAT_VIEW_URL, floatViewUrl);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, PREF_FILE_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, PREF_FILE_NAME, key, value);
    }

    /**
     * A null argument is stored as "", which getFloatViewFunInfo turns back into null.
     */
    public void setFloatViewFunInfo(Context context, FunctionInfo floatViewFunInfo) {
        if (floatViewFunInfo != null) {
            setString(context, PREF_FLOAT_VIEW_FUN_INFO, GsonUtils.getGson().toJson(floatViewFunInfo));
        } else {
            setString(context, PREF_FLOAT_VIEW_FUN_INFO, "");
        }
    }

    /**
     * Normal accounts with non-empty username and password, saved while recording is on, have
     * their credentials stored and added via saveAccount. For every user type, the type and
     * auto-logon flag are written, and autoLogin later reads them to choose the login path.
     */
    @Override
    public void saveLoginCredentials(Context context, String username, String pwd, UserType userType) {
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd) && isRecordUserInfo(context)) {
                setUsername(context, username);
                setPassword(context, pwd);
                saveAccount(context, username, pwd);
            }
        }
        setUserType(context, userType);
        setAutoLogon(context, true);
    }
}
