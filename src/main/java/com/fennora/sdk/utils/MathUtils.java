package com.fennora.sdk.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {
    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
