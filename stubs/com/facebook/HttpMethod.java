// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET; the real enum also has POST and DELETE.
     */
    GET
}
