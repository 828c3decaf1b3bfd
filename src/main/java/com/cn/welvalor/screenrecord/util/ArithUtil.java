/*
 * Does subtraction, division and rounding through BigDecimal values built from each double's
 * decimal string. This way 0.3 minus 0.1 yields 0.2 rather than 0.19999999999999998.
 */
package com.cn.welvalor.screenrecord.util;

import java.math.BigDecimal;

/**
 * 精确的浮点数运算
 */
public class ArithUtil {

    private static final int DEF_DIV_SCALE = 10;

    public static double sub(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).subtract(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double div(double v1, double v2) {
        // Quotients are rounded half-up to 10 decimal places. A zero divisor throws
        // ArithmeticException.
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), DEF_DIV_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double round(double v, int scale) {
        return new BigDecimal(Double.toString(v)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
