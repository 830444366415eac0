/*
 * Writes the given advertising id and enabled flag into the shared preferences file when
 * constructed.
 */
package com.fennora.sdk;

import android.app.Activity;
import android.content.Context;

/**
 * Persists the advertising id and its enabled flag ("yes" or "") read at start.
 */
public class GaidInitializer {

    public GaidInitializer(Activity activity, String gaid, String gaidEnable) {
        // With a null activity nothing is written.
        if (activity != null) {
            activity.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE).edit()
                    .putString("gaid", gaid)
                    .putString("gaidEnable", gaidEnable)
                    .apply();
        }
    }
}
