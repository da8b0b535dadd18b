package com.lanrato.riversdk.core.login.manager;

/**
 * Adds nothing to LoginManager, so all the on*Login hooks stay no-ops.
 */
public class DefaultLoginManager extends LoginManager {
}
