/*
 * Null and emptiness checks for strings and lists. A string of only whitespace counts as invalid.
 */
package com.cn.welvalor.screenrecord.util;

import java.util.List;

public class ValidatorUtil {

    /**
     * 非空且不全是空白
     */
    public static boolean isValidString(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValidList(List list) {
        return list != null && !list.isEmpty();
    }
}
