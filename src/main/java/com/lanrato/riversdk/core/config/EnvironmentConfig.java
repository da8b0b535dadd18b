/*
 * Tells whether the SDK runs against the sandbox by comparing SDKConfig.ENVIRONMENT with
 * "sandbox"; isSandbox is static, so it needs no instance.
 */
package com.lanrato.riversdk.core.config;

/**
 * The SDK-wide environment switch, taken from SDKConfig.ENVIRONMENT.
 */
public final class EnvironmentConfig {

    private static final EnvironmentConfig instance = new EnvironmentConfig();

    private EnvironmentConfig() {
    }

    public static EnvironmentConfig getInstance() {
        return instance;
    }

    public static boolean isSandbox() {
        return "sandbox".equals(SDKConfig.ENVIRONMENT);
    }
}
