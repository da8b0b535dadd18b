package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of platform component: login and social features.
 */
public enum ComponentType {
    /**
     * Chooses which handler class Platform.getHandlerClass returns.
     */
    AUTH,
    SOCIAL
}
