/*
 * Static helpers for checking whether a URL is an app-store style link, adding and subtracting
 * doubles on their printed decimal values, comparing doubles, and checking from the header alone
 * that a path holds a decodable image.
 */
package com.fennora.sdk.utils;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;

public class CommonUtils {
    public static boolean isStoreLink(String url) {
        // Prefixes are matched case-sensitively, and a null url throws NullPointerException.
        return url.startsWith("market://") || url.startsWith("https://play.google.com") || url.startsWith("intent://");
    }

    public static double addDouble(double d1, double d2) {
        // Converting through Double.toString makes the sum work on the printed decimals, so 0.1 +
        // 0.2 gives 0.3 instead of 0.30000000000000004. NaN or an infinity makes the BigDecimal
        // constructor throw NumberFormatException.
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.add(bd2).doubleValue();
    }

    //减法
    public static double subtractDouble(double d1, double d2) {
        BigDecimal bd1 = new BigDecimal(Double.toString(d1));
        BigDecimal bd2 = new BigDecimal(Double.toString(d2));
        return bd1.subtract(bd2).doubleValue();
    }

    //判断大小
    public static int compareDouble(double d1, double d2) {
        return Double.compare(d1, d2);
    }

    public static boolean isValidImageFile(String path) {
        if (path != null && !TextUtils.isEmpty(path)) {
            if (!(new File(path)).exists()) {
                return false;
            } else {
                boolean isExists = false;
                BitmapFactory.Options opt = new BitmapFactory.Options();

                // Only the image header is decoded, so no pixel memory is allocated. outWidth and
                // outHeight stay -1 when the file cannot be decoded.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, opt);
                if (!opt.mCancel && opt.outWidth != -1 && opt.outHeight != -1) {
                    isExists = true;
                }

                return isExists;
            }
        } else {
            return false;
        }
    }
}
