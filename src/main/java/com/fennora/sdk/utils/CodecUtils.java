package com.fennora.sdk.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

public class CodecUtils {
    private static final String TAG = "CodecUtils";

    /**
     * True when the device has a hardware video decoder.
     */
    public static boolean isSupported() {
        try {
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (info.isEncoder() || !isVideo(info.getSupportedTypes())) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (info.isHardwareAccelerated()) {
                        return true;
                    }
                } else {
                    String name = info.getName().toLowerCase();
                    if (!name.startsWith("omx.google.") && !name.startsWith("c2.android.") && !name.contains(".sw.")) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            SenLogger.e(TAG, "codec list failed: " + e.getMessage());
        }
        return false;
    }

    private static boolean isVideo(String[] types) {
        for (String type : types) {
            if (type.startsWith("video/")) {
                return true;
            }
        }
        return false;
    }
}
