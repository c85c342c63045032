package com.belretra.viettelottcommons.util;

import android.util.Log;

/**
 * Log facade. print takes a tag or the object that logs, whose class name becomes the tag.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void print(Object tagOrThis, String msg) {
        String tag = tagOrThis instanceof String ? (String) tagOrThis
                : tagOrThis == null ? "null" : tagOrThis.getClass().getSimpleName();
        Log.i(tag, String.valueOf(msg));
    }
}
