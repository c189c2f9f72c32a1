/*
 * Small text helpers that tolerate null and whitespace: blankness checks that treat both alike,
 * extraction of a leading number with a default, a lower-case test for words that continue a
 * sentence, and file base names.
 */
package org.renvaren.app.lib.common.util;

public class Strings {

    /**
     * True when text is not null and holds a non-space character.
     */
    public static boolean hasText(String text) {
        return (text != null && text.trim().length() > 0);
    }

    public static boolean isBlank(String text) {
        return !hasText(text);
    }

    /**
     * The digits that begin text, so "12a" gives "12". Gives n when there are none.
     */
    public static String leadingDigits(String text, int n) {
        int end = 0;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        // For "6a" with n 5 this returns "6"; for "a6" it returns "5", the default, rather than an
        // empty string.
        return (end > 0 ? text.substring(0, end) : Integer.toString(n));
    }

    /**
     * True when the matched text begins with a lower-case letter, as in "and 5": a word that
     * carries on the sentence rather than a book name.
     */
    public static boolean isContinuation(String match) {
        return (match.length() > 0 && Character.isLowerCase(match.charAt(0)));
    }

    /**
     * The file name without folders or extension, so "a/Fig1.tif" gives "Fig1".
     */
    public static String baseName(String path) {
        // Keeps the text after the last slash or backslash; the test dot > 0 keeps a name that
        // starts with a dot, such as ".profile", whole.
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name);
    }
}
