/*
 * Stand-in for com.ihsanbal.logging.Level (LoggingInterceptor, served by no registry here): how
 * much of each request and response LoggingInterceptor writes to the log.
 */
package com.ihsanbal.logging;

public enum Level {
    /** Nothing. */
    NONE,
    /** Method, URL, response code and time. */
    BASIC,
    /** BASIC plus the headers. */
    HEADERS,
    /** HEADERS plus the bodies. */
    BODY
}
