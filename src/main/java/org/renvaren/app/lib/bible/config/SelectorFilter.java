/*
 * Decides from the selector alone which style sheet rules a page leaves out.
 */
package org.renvaren.app.lib.bible.config;

public class SelectorFilter {

    /**
     * At-rules (a selector beginning with "@") are left out of a page's style section, since font
     * faces come from Settings.getFontFaces. Every other rule is kept.
     */
    public static boolean isExcluded(String selector) {
        return selector.startsWith("@");
    }
}
