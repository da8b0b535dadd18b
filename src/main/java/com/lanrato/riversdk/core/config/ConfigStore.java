package com.lanrato.riversdk.core.config;

/**
 * The config holder that ServiceHolder shares; nothing is kept in it yet.
 */
public class ConfigStore {
}
