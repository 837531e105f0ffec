/*
 * Sends each operation through BigDecimal so it works on the short decimal text of each double
 * rather than on its binary value, then converts the result back to double.
 */
package com.sc.arguide.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles (BigDecimal), so that e.g. 0.3 - 0.1 gives 0.2.
 */
public class DoubleUtils {

    /** Decimal places kept by div. */
    private static final int DIV_SCALE = 10;

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /**
     * @return v1 / v2, rounded half-up to ten decimal places
     */
    public static double div(double v1, double v2) {
        // A zero v2 throws ArithmeticException; 1 / 3 gives 0.3333333333.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
