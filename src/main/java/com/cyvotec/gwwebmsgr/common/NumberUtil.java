/*
 * Lenient int parsing: " 42 " gives 42, while null, an empty string, "4.2" or a value beyond int
 * range gives 0.
 */
package com.cyvotec.gwwebmsgr.common;

public class NumberUtil {

    /** 숫자가 아니거나 비어 있으면 0 */
    public static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
