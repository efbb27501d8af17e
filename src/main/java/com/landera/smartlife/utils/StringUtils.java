/*
 * Static validators for user input; the phone, ID and IP checks return false for null, and ID and
 * IP values are matched by regular expression before any arithmetic.
 */
package com.landera.smartlife.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验：空串、手机号、身份证号、IP地址
 */
public class StringUtils {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(String s) {
        // Strings made only of whitespace count as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * 中国大陆手机号：1开头，第二位3到9，共11位
     */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE.matcher(s).matches();
    }

    /**
     * 身份证号：15位数字，或18位（前17位数字，最后一位是按加权和算出的校验码，X可小写）
     */
    public static boolean isLegalUserId(String s) {
        if (s == null) {
            return false;
        }
        if (s.matches("\\d{15}")) {
            return true;
        }
        if (!s.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Worked example for 11010519491231002X: the weighted sum of the first 17 digits is 167,
        // 167 % 11 = 2, and ID_CHECK_CODES.charAt(2) is 'X', so the number passes.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return Character.toUpperCase(s.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 点分十进制的IPv4地址，每段0到255
     */
    public static boolean isIP(String s) {
        if (s == null || !s.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return false;
        }
        for (String part : s.split("\\.")) {
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
