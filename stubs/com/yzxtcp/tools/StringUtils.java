package com.yzxtcp.tools;

/**
 * Stand-in for the UCS cloud-call SDK's string helper.
 */
public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
