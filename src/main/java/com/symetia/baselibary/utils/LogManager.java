package com.symetia.baselibary.utils;

import android.util.Log;

/**
 * 日志管理: the map and push parts' log, on android.util.Log.
 */
public class LogManager {
    /**
     * False silences every level.
     */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
