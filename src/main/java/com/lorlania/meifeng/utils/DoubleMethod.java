/*
 * Adds or subtracts doubles rounded to four decimals, so 0.1 + 0.2 gives 0.3.
 */
package com.lorlania.meifeng.utils;

public class DoubleMethod {

    public static double add(double v1, double v2) {
        return Math.round((v1 + v2) * 10000) / 10000.0;
    }

    public static double subtract(double v1, double v2) {
        return Math.round((v1 - v2) * 10000) / 10000.0;
    }

}
