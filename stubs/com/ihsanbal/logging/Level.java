package com.ihsanbal.logging;

/**
 * Stand-in for com.github.ihsanbal:LoggingInterceptor (not served): the log levels.
 */
public enum Level {
    NONE,
    BASIC,
    HEADERS,
    BODY
}
