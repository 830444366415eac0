package com.fennora.sdk.utils;

import android.util.Log;

import com.fennora.sdk.listener.LogListener;

/**
 * SDK log. Errors are also handed to the LogListener set through SEN.setLogListener.
 */
public class SenLogger {
    private static volatile LogListener logListener;

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void d(String tag, String msg) {
        Log.d(tag, "" + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, "" + msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, "" + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
        notifyListener(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, "" + msg, tr);
        notifyListener(tag, msg);
    }

    private static void notifyListener(String tag, String msg) {
        LogListener listener = logListener;
        if (listener != null) {
            listener.onErrorCallback(tag, msg);
        }
    }
}
