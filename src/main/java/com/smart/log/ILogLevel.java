/*
 * Numeric log severity levels, shared as interface constants, from lowest to highest.
 */
package com.smart.log;

public interface ILogLevel {
    int LOG_DEFAULT = 1;
    int LOG_VERBOSE = 2;
    int LOG_DEBUG = 3;
    int LOG_INFO = 4;
    int LOG_WARN = 5;
    int LOG_ERROR = 6;
}
