/*
 * Plain mutable settings holder for an HTTP client: cookie handling and debug start off, and the
 * timeout starts at DEFAULT_TIMEOUT until a setter replaces it.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

public class OkHttpConfig {

    private boolean cookieEnabled = false;

    private boolean debug = false;

    private int timeout = DEFAULT_TIMEOUT;

    public static final int DEFAULT_TIMEOUT = 30;

    public void setCookieEnabled(boolean isSetCookie) {
        cookieEnabled = isSetCookie;
    }

    public boolean getDebug() {
        return debug;
    }

    public boolean getCookieEnabled() {
        return cookieEnabled;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setDebug(boolean isDebug) {
        this.debug = isDebug;
    }

    /**
     * No range check is made, so zero or negative values are stored as given.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
