package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.websdk.PrefsHelper;

/**
 * Logs the signal strength (dBm) last saved under "ss".
 */
public class SignalReporter {

    public static void report(Context context) {
        SenLogger.d("SignalReporter", "signal strength " + PrefsHelper.getInt(context, "ss", 0) + " dBm");
    }
}
