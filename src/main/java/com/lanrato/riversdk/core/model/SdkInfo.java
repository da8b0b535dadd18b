/*
 * Process-wide singleton that holds the device, app and SDK values RequestEntity copies into each
 * request. init, normally reached through initOnce, reads device facts, package data, the config
 * bundle and version resources, then loads or creates the custom user id and the gpid. Until then
 * most fields keep their defaults: empty strings, with 1.0 and 1 for the version pair. The config
 * map and data bundle are static, built at class load and refilled lazily when found empty. gpid
 * and customUserId are saved through LoginDao and read back from it whenever the cached value is
 * empty.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.Encryptor;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ConfigBundleReader;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.IdGenerator;
import com.lanrato.riversdk.common.utils.MacUtils;
import com.lanrato.riversdk.common.utils.NetworkUtils;
import com.lanrato.riversdk.common.utils.PackageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ThreadUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.dao.LoginDao;

/**
 * 存放SDK的信息：比如gpid
 *
 */
public class SdkInfo {
    /**
     * Created lazily with double-checked locking. It is volatile, so a thread that sees a non-null
     * reference also sees a fully built object.
     */
    private static volatile SdkInfo instance;

    public static final String SDK_INFORMATION_NAME = "SDKInformation";
    private boolean initialized = false;

    /**
     * Static and shared by all callers. init sets it from the application context, and getContext
     * can later set it from the current activity.
     */
    private static Context appContext;
    private static String configClassPath = "";

    /**
     * configMap and dataBundle are static and exist before any instance. bundleLock guards the
     * filling of dataBundle.
     */
    private static final DataMap configMap;
    private static final DataBundle dataBundle;
    private static final Object bundleLock;

    static {
        // The config map is first loaded at class load, before init has run.
        configMap = new SDKConfigDataMap(32);
        dataBundle = new DataBundle();
        bundleLock = new Object();
        SdkConfigInitializer.initSdkConfig(configMap);
    }

    private SdkInfo() {
    }

    public static SdkInfo getInstance() {
        if (instance == null) {
            synchronized (SdkInfo.class) {
                if (instance == null) {
                    instance = new SdkInfo();
                }
            }
        }
        return instance;
    }

    private String devicePlate = "";
    private String phoneModel = "";
    private String androidId = "";
    private String ueAndroidId = "";
    private String imei = "";
    private String gpid = "";
    private String netType = "";
    private String mac = "";
    private String timeZone = "";
    private String ratio = "";
    private String battery = "";
    private String language = "";
    private String country = "";
    private String osVersion = "";
    private String customUserId = "";
    private String ptCode = "";
    private String packageName = "";
    private String packageVersion = "";
    private String sdkVersionName = "1.0";
    private String sdkVersion = "1";
    /**
     * Saves and reads back the gpid and the custom user id.
     */
    private final LoginDao storage = new LoginDao();

    /**
     * Reads each device and app value once and caches it. The getters below return these copies
     * without refreshing them, except gpid and customUserId, which fall back to storage.
     */
    public void init(Context context, String configClassPath) {
        appContext = context.getApplicationContext();
        this.configClassPath = configClassPath;
        //初始化手机型号
        devicePlate = DeviceInfoUtils.getDevicePlate();
        phoneModel = DeviceInfoUtils.getPhoneModel();
        androidId = DeviceInfoUtils.getAndroidId(context);
        // ueAndroidId keeps the raw id and androidId then holds its Encryptor output, so the copy
        // must happen before the reassignment.
        ueAndroidId = androidId;
        androidId = Encryptor.encrypt(androidId);

        imei = DeviceInfoUtils.getImei(context);
        // 网络类型
        netType = NetworkUtils.getNetType(context);
        mac = MacUtils.getMac(context);
        timeZone = DeviceInfoUtils.getTimeZone();
        ratio = DisPlayUtil.getScreenResolution(context);
        battery = DeviceInfoUtils.getBattery(context);
        /**获取系统语言**/
        language = DeviceInfoUtils.getLanguage();
        /**获取国家代码**/
        country = DeviceInfoUtils.getCountry();

        osVersion = DeviceInfoUtils.getOsVersion();

        //初始化customUserId
        loadCustomUserId(context);

        //包名
        packageName = PackageUtils.getPackageName(context);
        // Written under bundleLock so it cannot interleave with the lazy fill in getDataBundle.
        synchronized (bundleLock) {
            dataBundle.putBundle(ConfigBundleReader.read(context));
        }

        //包版本
        packageVersion = PackageUtils.getPackageVersion(context);
        // A copy taken now; later changes to the PTCODE entry do not reach getPtCode.
        ptCode = configMap.getStringData("PTCODE");

        sdkVersion = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        sdkVersionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        //初始化gpid
        loadGpid(context);

        // Set last, so if init throws part way, initOnce still sees the flag as false and runs
        // init again.
        initialized = true;
    }

    /**
     * Only clears the flag. Cached values stay until the next initOnce runs init.
     */
    public void reset() {
        initialized = false;
    }

    public String getPtCode() {
        return ptCode;
    }

    public String getBattery() {
        return battery;
    }

    /**
     * Falls back to the current activity's application context when init has not set one, and can
     * still return null.
     */
    public Context getContext() {
        if (appContext == null
                && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity()
                    .getApplicationContext();
        }
        return appContext;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Reads storage only while the cached id is empty; once a stored id is found it stays cached.
     */
    public String getCustomUserId() {
        if (StringUtils.isEmpty(customUserId)) {
            customUserId = storage.getCustomUserId(getContext());
        }
        return customUserId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public String getDevicePlate() {
        return devicePlate;
    }

    public String getGpid() {
        if (StringUtils.isEmpty(gpid)) {
            gpid = storage.getGpid(getContext());
        }
        return gpid;
    }

    public String getImei() {
        return imei;
    }

    public String getLanguage() {
        return language;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Double-checked under bundleLock: when the bundle is empty it is read from config once.
     */
    public DataBundle getDataBundle() {
        if (0 == dataBundle.size()) {
            synchronized (bundleLock) {
                if (0 == dataBundle.size()) {
                    dataBundle.putBundle(ConfigBundleReader.read(getContext()));
                }
            }
        }
        return dataBundle;
    }

    public String getNetType() {
        return netType;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public String getRatio() {
        return ratio;
    }

    /**
     * Reloads the config map when it has no entries. initSdkConfig is synchronized on its class,
     * so concurrent reloads run one after another.
     */
    public DataMap getDataMap() {
        if (0 >= configMap.size()) {
            SdkConfigInitializer.initSdkConfig(configMap);
        }
        return configMap;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSdkVersionName() {
        return sdkVersionName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getUeAndroidId() {
        return ueAndroidId;
    }

    /**
     * A stored gpid is used at once. Otherwise the advertising id is fetched on a background
     * thread, and until setGpid runs, getGpid returns whatever storage holds, possibly empty.
     */
    private void loadGpid(final Context context) {
        String storedGpid = storage.getGpid(context);
        if (StringUtils.isEmpty(storedGpid)) {
            //get gpid asynchronously
            ThreadUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setGpid(context, ActivityUtils.getAdvertisingId(context));
                }
            });
        } else {
            gpid = storedGpid;
        }
    }

    /**
     * 尚未初始化时进行初始化
     *
     * @param context Activity
     * @param configClassPath name of classPath for load config
     */
    public void initOnce(Context context, String configClassPath) {
        // When not yet initialized, runs the full init and then reloads the config entries into
        // the map.
        if (!initialized) {
            init(context, configClassPath);
            SdkConfigInitializer.initSdkConfig(configMap);
        }
    }

    /**
     * A new id is generated only when storage has none, and it is then saved so later runs reuse
     * it.
     */
    private void loadCustomUserId(Context context) {
        String customUserId = storage.getCustomUserId(context);

        if (StringUtils.isEmpty(customUserId)) {
            customUserId = new IdGenerator(context).generate().toString();
            setCustomUserId(context, customUserId);
        } else {
            this.customUserId = customUserId;
        }
    }

    /**
     * Updates the cached value and storage together.
     */
    public void setCustomUserId(Context context, String customUserId) {
        this.customUserId = customUserId;
        storage.setCustomUserId(context, customUserId);
    }

    public void setGpid(Context context, String gpADId) {
        gpid = gpADId;
        storage.setGpid(context, gpADId);
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
