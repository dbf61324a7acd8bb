/*
 * Stand-in for the utility library com.tsy.sdk.myutil (not served by any registry here).
 */
package com.tsy.sdk.myutil;

public class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
