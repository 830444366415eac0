/*
 * Hands out two independent random UUID strings, each kept under its own key in a private
 * preferences file and held in a static field after the first successful lookup. Each method is
 * synchronized on the class, so concurrent first calls cannot create two different values within
 * the process. A stored enable flag set to false skips all reading and creation, and the method
 * then returns null while the field is still unset.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class UuidProvider {

    private static String cachedUuid = null;
    private static String tgaUuid = null;

    /**
     * 获取TGA Key - UUID
     *
     * @param context Context
     * @return String UUID
     */
    public static synchronized String getTgaUuid(Context context) {
        // A non-empty held value returns at once, so later changes to the stored value or flag are
        // not seen in this process.
        if (!TextUtils.isEmpty(tgaUuid)) {
            return tgaUuid;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE);
            // A missing flag counts as enabled.
            boolean isOpen = sharedPreferences.getBoolean("tgauuidEnabled", true);
            if (isOpen){
                String savedUuid = sharedPreferences.getString("tgaUUID", "");
                if (TextUtils.isEmpty(savedUuid)) {
                    tgaUuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("tgaUUID", tgaUuid);
                    // apply writes in the background, but the field already holds the new value,
                    // so this process returns it even before the write lands.
                    editor.apply();
                } else {
                    tgaUuid = savedUuid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tgaUuid;
    }

    /**
     * 获取Cached Key - UUID
     * @param context Context
     * @return String UUID
     */
    public static synchronized String getCachedUuid(Context context) {
        if (!TextUtils.isEmpty(cachedUuid)) {
            return cachedUuid;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("Mediation_Shared_Preferences", Context.MODE_PRIVATE);
            // Same flow as getTgaUuid but with its own flag and key, so the two ids are generated
            // and stored separately.
            boolean isOpen = sharedPreferences.getBoolean("uuidEnabled", true);
            if (isOpen){
                String savedUuid = sharedPreferences.getString("cachedUUID", "");
                if (TextUtils.isEmpty(savedUuid)) {
                    cachedUuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("cachedUUID", cachedUuid);
                    editor.apply();
                } else {
                    cachedUuid = savedUuid;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedUuid;
    }
}
