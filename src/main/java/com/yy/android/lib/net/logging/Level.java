/*
 * Detail levels for request logging; the interceptor skips all logging and mock handling when the
 * level is NONE.
 */
package com.yy.android.lib.net.logging;

public enum Level {
    /**
     * No logs.
     */
    NONE,
    BASIC,
    HEADERS,
    BODY
}
