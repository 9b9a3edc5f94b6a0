/*
 * Static string helpers. The hex and decimal formatters share padZero, and the binary and hex
 * converters both parse through an int.
 */
package com.smarthome.aoogee.app.utils;

import java.math.BigDecimal;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * Eleven digits, where the first is 1 and the second is 3 to 9.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 为空时返回默认值
     */
    public static String checkString(String str, String defValue) {
        return isEmpty(str) ? defValue : str;
    }

    /**
     * 十进制数转十六进制（大写），不足digit位前面补0
     */
    public static String getDigitHexStr(int value, int digit) {
        // Value 10 with digit 4 gives "A", padded to "000A". A negative value gives the eight hex
        // digits of its two's complement.
        return padZero(Integer.toHexString(value).toUpperCase(), digit);
    }

    /**
     * 十进制数，不足digit位前面补0
     */
    public static String getDigitStr(int value, int digit) {
        return padZero(String.valueOf(value), digit);
    }

    private static String padZero(String str, int digit) {
        StringBuilder sb = new StringBuilder();
        // The loop runs digit minus length times and never runs when the string is already long
        // enough. Nothing is cut, so padZero("12345", 3) stays "12345".
        for (int i = str.length(); i < digit; i++) {
            sb.append("0");
        }
        return sb.append(str).toString();
    }

    /**
     * 十六进制字符串转二进制字符串，如"20" -> "100000"
     */
    public static String parseHex2BinaryStr(String hexStr) {
        return Integer.toBinaryString(Integer.parseInt(hexStr.trim(), 16));
    }

    /**
     * 二进制字符串转两位十六进制字符串（大写），如"100000" -> "20"
     */
    public static String parseBinary2HexStr(String binaryStr) {
        // Values above 255 produce more than two hex digits, because padding never truncates.
        return getDigitHexStr(Integer.parseInt(binaryStr, 2), 2);
    }

    /**
     * 验证手机号
     */
    public static boolean validatorPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 保留round位小数（四舍五入）
     */
    public static String formatNumber(double value, int round) {
        // Going through String.valueOf avoids the binary expansion of the double. At scale 2,
        // 2.675 rounds to 2.68, whereas new BigDecimal(2.675) would give 2.67.
        return new BigDecimal(String.valueOf(value)).setScale(round, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
