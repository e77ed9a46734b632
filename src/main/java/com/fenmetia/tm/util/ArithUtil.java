package com.fenmetia.tm.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * <code>ArithUtil</code> does decimal arithmetic on doubles without the binary
 * floating point error, e.g. add(0.1, 0.2) gives 0.3 and round(2.675, 2) gives 2.68.
 */
public class ArithUtil {

    private ArithUtil() {
    }

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * Rounds half up (away from zero) to the given number of decimal places.
     */
    public static double round(double v, int scale) {
        return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
