/*
 * Emptiness checks that accept null; unlike Strings.hasText, a string of spaces counts as not
 * empty.
 */
package org.renvaren.app.lib.common.util;

public class StringUtil {

    /**
     * Null counts as empty.
     */
    public static boolean isEmpty(String text) {
        return (text == null || text.length() == 0);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
