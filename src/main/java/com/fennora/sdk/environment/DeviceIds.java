/*
 * Returns the Android id as the device id, falling back to the SDK's cached uuid.
 */
package com.fennora.sdk.environment;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * A stable id of the device: the Android id, or the SDK's cached uuid where there is none.
 */
public class DeviceIds {

    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed lookup, null or empty value all fall back to UuidProvider's cached uuid.
        if (TextUtils.isEmpty(id)) {
            id = UuidProvider.getCachedUuid(context);
        }
        return id;
    }
}
