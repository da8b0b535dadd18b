/*
 * Holds the log levels a PlatformConfig can carry; only VERBOSE exists.
 */
package com.lanrato.riversdk.ad;

/**
 * 广告平台SDK的日志级别
 */
public enum LogLevel {
    VERBOSE
}
