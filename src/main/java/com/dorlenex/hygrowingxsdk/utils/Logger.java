/*
 * Gates Android logging on one static level, which setLogLevel replaces for the whole process.
 */
package com.dorlenex.hygrowingxsdk.utils;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class Logger {
    /**
     * Log.INFO is 4 and Log.DEBUG is 3, so debug prints only when the level is 4 or higher, and
     * warn when it is 3 or higher.
     */
    private static int logLevel = Log.INFO;

    public static void setLogLevel(int maxLogLevel) {
        logLevel = maxLogLevel;
    }

    public static void debug(String tag, String msg) {
            if (logLevel >= Log.INFO) {
                Log.d(tag, msg);
            }
    }

    public static void warn(String tag, String msg) {
            if (logLevel >= Log.DEBUG) {
                Log.w(tag, msg);
            }
    }
}
