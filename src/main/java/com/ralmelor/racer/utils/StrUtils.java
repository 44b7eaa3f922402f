/*
 * True only for a non-null string with at least one character.
 */
package com.ralmelor.racer.utils;

public class StrUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
