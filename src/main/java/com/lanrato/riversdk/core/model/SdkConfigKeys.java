/*
 * Names of config entries, each a string constant with one shared dotted prefix. RequestEntity
 * uses PUBLISH_PLATFORM and PID to read values from SdkInfo's data bundle. The class is final and
 * holds only constants, so changing a string here changes which config entry any reader looks up.
 */
package com.lanrato.riversdk.core.model;

/**
 * SDK配置key
 *
 */
public final class SdkConfigKeys {

    /**
     * Looked up by its full string like every other key here; two keys with equal strings would
     * read the same entry.
     */
    public static final String LOGIN_CLOSE = "RiverSDK.LoginClose";

    /**
     * 极光ID
     */
    public static final String PID = "RiverSDK.Pid";

    /**
     * 发布平台
     */
    public static final String PUBLISH_PLATFORM = "RiverSDK.PublishPlatform";

    /**
     * 是否开启调试
     */
    public static final String DEBUG_MODE = "RiverSDK.DebugMode";

    /**
     * 是否开启悬浮窗
     */
    public static final String SHOW_FLOAT_VIEW = "RiverSDK.ShowFloatView";

    /**
     * A config key; SdkInfo takes its own version fields from app resources and not from this
     * entry.
     */
    public static final String VERSION = "RiverSDK.Version";

    /**
     * 是否隐藏SDK相关logo
     */
    public static final String HIDE_SDK_LOGO = "RiverSDK.HideSDKLogo";

    /**
     * 设置游戏是否为横屏
     */
    public static final String IS_LANDSCAPE = "RiverSDK.IsLandscape";

    /**
     * 支付商店
     */
    public static final String STORE = "RiverSDK.Store";

    public static final String DEEP_LINK = "RiverSDK.DeepLink";

    public static final String SLD = "RiverSDK.SLD";

    public static final String TLD = "RiverSDK.TLD";

    /**
     * 是否关闭更新
     */
    public static final String CLOSE_UPDATE = "RiverSDK.CloseUpdate";

    public static final String PRE_REGISTER_ID = "RiverSDK.PreRegisterId";

    /**
     * 是否隐藏错误弹框
     */
    public static final String HIDE_ERROR_DIALOG = "RiverSDK.HideErrorDialog";

    /**
     * 欢迎框所带透明度
     */
    public static final String WELCOME_DIALOG_ALPHA = "RiverSDK.WelcomeDialogAlpha";

    /**
     * 是否隐藏虚拟按键栏
     */
    public static final String HIDE_NAVIGATION_BAR = "RiverSDK.HideNavigationBar";

    /**
     * 是否设置刘海屏适配问题
     */
    public static final String ADAPT_CUTOUT = "RiverSDK.AdaptCutout";

    /**
     * 是否开启登录缓存, true 则开启登录缓存功能
     */
    public static final String OPEN_LOGIN_CACHE = "RiverSDK.OpenLoginCache";

    /**
     * 是否隐藏游戏公告弹窗
     */
    public static final String HIDE_NOTICE_DIALOG = "RiverSDK.HideNoticeDialog";
}
