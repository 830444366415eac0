/*
 * Stores and reads strings and ints in the private SharedPreferences file "ige_sdk". A null
 * context makes writes do nothing and reads return the given default.
 */
package com.fennora.websdk;

import android.content.Context;

public class PrefsHelper {

    public static void putString(Context ctx, String k, String v) {
        // apply() writes to disk asynchronously, so the write is not confirmed when this returns.
        if (ctx != null) ctx.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).edit().putString(k, v).apply();
    }

    public static String getString(Context ctx, String k, String d) {
        return ctx != null ? ctx.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).getString(k, d) : d;
    }

    public static void putInt(Context ctx, String k, int v) {
        if (ctx != null) ctx.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).edit().putInt(k, v).apply();
    }

    public static int getInt(Context ctx, String k, int d) {
        return ctx != null ? ctx.getSharedPreferences("ige_sdk", Context.MODE_PRIVATE).getInt(k, d) : d;
    }
}
