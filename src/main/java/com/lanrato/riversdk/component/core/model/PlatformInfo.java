/*
 * Holds one config entry per third-party platform, along with the handler class names each
 * platform offers for login and social. The static block fills the map for every Platform before
 * any config method can run, so each configX call finds its entry, writes keys such as appId,
 * appSecret and ext into it, and then marks it configured. Callers read appId and ext back through
 * PlatformConfig.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.core.config.EnvironmentConfig;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The third-party platforms, the handler class each offers per component type, and each
 * platform's config. Every platform has a config from the start; it is marked configured once its
 * keys are set.
 */
public class PlatformInfo {

    public enum Platform {
        /**
         * The first string is the platform name the config reports; the next two are the auth and
         * social handler class names, null where the platform has no handler of that type.
         */
        FACEBOOK("facebook",
                "com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler",
                "com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler"),
        GOOGLEPLAY("google",
                "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler", null),
        TWITTER("twitter", null, null),
        LINE("line", null, null),
        NAVER("naver", null, null),
        KAKAO("kakao", null, null);

        private final String platformName;
        private final String authHandler;
        private final String socialHandler;

        Platform(String platformName, String authHandler, String socialHandler) {
            this.platformName = platformName;
            this.authHandler = authHandler;
            this.socialHandler = socialHandler;
        }

        /**
         * Class name of this platform's handler for the type, or null when it has none.
         */
        public String getHandlerClass(ComponentType type) {
            // Any type other than AUTH gets the social handler. For example, GOOGLEPLAY answers
            // null for SOCIAL, and TWITTER, LINE, NAVER and KAKAO answer null for both types.
            return type == ComponentType.AUTH ? authHandler : socialHandler;
        }
    }

    public static class PlatformConfig {
        private final Platform platform;
        /**
         * Key-to-value settings, read and written under the config's own lock; configured is
         * volatile instead and is read without the lock.
         */
        private final Map<String, String> values = new HashMap<>();
        private volatile boolean configured = false;

        PlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public String getName() {
            return platform.platformName;
        }

        public synchronized String getAppId() {
            return values.get("appId");
        }

        public synchronized String getExt() {
            return values.get("ext");
        }

        public boolean isConfigured() {
            return configured;
        }

        synchronized void set(String key, String value) {
            values.put(key, value);
        }

        void setConfigured() {
            configured = true;
        }
    }

    public static final Map<Platform, PlatformConfig> platformConfigs = new EnumMap<>(Platform.class);

    /**
     * The same map object under a second name, so a write through either name is seen through
     * both.
     */
    public static final Map<Platform, PlatformConfig> PLATFORM_CONFIGS = platformConfigs;

    static {
        for (Platform platform : Platform.values()) {
            ensureConfig(platform);
        }
    }

    /**
     * Adds an entry only when none exists, so calling it again never replaces a config or the keys
     * already in it.
     */
    private static synchronized void ensureConfig(Platform platform) {
        if (!platformConfigs.containsKey(platform)) {
            platformConfigs.put(platform, new PlatformConfig(platform));
        }
    }

    public static Map<Platform, PlatformConfig> getPlatform() {
        return platformConfigs;
    }

    public static void configFacebook(String appId) {
        PlatformConfig config = platformConfigs.get(Platform.FACEBOOK);
        // The keys are set before the configured flag, so a reader that sees configured as true
        // also finds the appId.
        config.set("appId", appId);
        config.setConfigured();
    }

    /**
     * @param screenOrientation kept as ext; the sign-in screen is shown in it
     */
    public static void configGooglePlay(String serverClientId, int screenOrientation) {
        PlatformConfig config = platformConfigs.get(Platform.GOOGLEPLAY);
        config.set("appId", serverClientId);
        // The orientation is stored as decimal text under ext; for example, 1 becomes "1".
        config.set("ext", String.valueOf(screenOrientation));
        config.setConfigured();
    }

    public static void configLine(String channelId) {
        PlatformConfig config = platformConfigs.get(Platform.LINE);
        config.set("appId", channelId);
        config.setConfigured();
    }

    public static void configNaver(String cafeId, String clientId, String clientSecret, String signature) {
        PlatformConfig config = platformConfigs.get(Platform.NAVER);
        // Naver's client id is its appId and the cafe id goes under ext; the secret and the
        // signature get keys of their own.
        config.set("appId", clientId);
        config.set("appSecret", clientSecret);
        config.set("ext", cafeId);
        config.set("signature", signature);
        config.setConfigured();
    }

    public static void configTwitter(String consumerKey, String consumerSecret, boolean debugMode) {
        PlatformConfig config = platformConfigs.get(Platform.TWITTER);
        config.set("appId", consumerKey);
        config.set("appSecret", consumerSecret);
        config.set("debug", String.valueOf(debugMode));
        config.setConfigured();
    }

    /**
     * Twitter with debug on in the sandbox environment.
     */
    public static void setTwitterConfig(String consumerKey, String consumerSecret, EnvironmentConfig environment) {
        // The debug flag comes from EnvironmentConfig.isSandbox(): true in the sandbox and false
        // otherwise.
        configTwitter(consumerKey, consumerSecret, EnvironmentConfig.isSandbox());
    }

    public static void setTwitter(String consumerKey, String consumerSecret, EnvironmentConfig environment) {
        setTwitterConfig(consumerKey, consumerSecret, environment);
    }

    /**
     * Line and Kakao sharing need no keys: these only make sure the config entry is there, and
     * leave it unconfigured for the login paths.
     */
    public static void initLine() {
        // The static block has already made an entry for every Platform, so this finds one and
        // changes nothing; configured stays as it was.
        ensureConfig(Platform.LINE);
    }

    public static void initKakao() {
        ensureConfig(Platform.KAKAO);
    }
}
