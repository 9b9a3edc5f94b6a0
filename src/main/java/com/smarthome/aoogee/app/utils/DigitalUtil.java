/*
 * Cuts numbers to one decimal place by truncation, or to two by rounding, and returns doubles.
 */
package com.smarthome.aoogee.app.utils;

public class DigitalUtil {

    /**
     * 保留两位小数
     */
    public static double showTwoDecimal(int decimal){

        return showTwoDecimal(Double.valueOf(decimal));
    }

    /**
     * 保留一位小数
     */
    public static double showOneDecimal(int decimal){

        return showOneDecimal(Double.valueOf(decimal));
    }

    /**
     * 保留一位小数
     */
    public static double showOneDecimal(double decimal){

        // The int cast drops digits toward zero, so 2.79 gives 2.7 and -2.79 gives -2.7.
        return (int) (decimal * 10) / 10D;

    }

    /**
     * 保留两位小数
     */
    public static double showTwoDecimal(double decimal){

        // Math.round rounds half up, so 1.006 gives 1.01.
        return Math.round(decimal * 100) / 100D;

    }
}
