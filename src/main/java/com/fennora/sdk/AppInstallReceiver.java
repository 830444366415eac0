/*
 * Keeps two lists of package names in private preferences, one for packages added and one for
 * packages removed. Every install or removal broadcast moves the package into the matching list
 * and takes it out of the other one. The lists stay there for the incremental package upload.
 */
package com.fennora.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;

/**
 * Records packages added and removed since the last package upload, for the incremental upload
 * of PackageUploader.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private static final String PREFS_NAME = "sen_packages";
    private static final String KEY_ADDED = "added";
    private static final String KEY_REMOVED = "removed";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI; without one there is no name, so nothing is
        // recorded.
        if (intent == null || intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            record(context, pkg, KEY_ADDED, KEY_REMOVED);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            record(context, pkg, KEY_REMOVED, KEY_ADDED);
        }
    }

    /**
     * Static and synchronized, so two broadcasts cannot interleave their read-modify-write of the
     * lists. Example: added ["a"], removed ["b"]; removing "a" leaves added [] and removed
     * ["b","a"].
     */
    private static synchronized void record(Context context, String pkg, String addTo, String removeFrom) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        JSONArray to = readList(sp, addTo);
        JSONArray from = readList(sp, removeFrom);
        JSONArray rest = new JSONArray();
        for (int i = 0; i < from.length(); i++) {
            if (!pkg.equals(from.optString(i))) {
                rest.put(from.optString(i));
            }
        }
        boolean present = false;
        for (int i = 0; i < to.length(); i++) {
            // Scans the whole list, so a package already present is not appended a second time.
            present |= pkg.equals(to.optString(i));
        }
        if (!present) {
            to.put(pkg);
        }
        // Both lists are written in one editor, so the move is applied as a single change.
        sp.edit().putString(addTo, to.toString()).putString(removeFrom, rest.toString()).apply();
    }

    private static JSONArray readList(SharedPreferences sp, String key) {
        try {
            // A missing key reads as an empty list, and unparsable stored text is treated as empty
            // too.
            return new JSONArray(sp.getString(key, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
