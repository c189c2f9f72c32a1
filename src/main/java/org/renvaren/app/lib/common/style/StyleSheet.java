/*
 * Parses CSS text into an ordered list of Styles with a reader built on string splits, and finds a
 * rule by its exact selector.
 */
package org.renvaren.app.lib.common.style;

import java.util.ArrayList;

/**
 * The rules of a style sheet, in the order they are written.
 */
public class StyleSheet extends ArrayList<Style> {

    /**
     * Reads "selector { name: value; ... }" rules, nothing more.
     */
    public StyleSheet(String css) {
        // Each piece before a closing brace is one rule; a piece with no opening brace, such as
        // the trailing whitespace after the last rule, is skipped.
        for (String rule : css.split("}")) {
            int open = rule.indexOf('{');
            if (open < 0) {
                continue;
            }
            Style style = new Style(rule.substring(0, open).trim());
            for (String declaration : rule.substring(open + 1).split(";")) {
                int colon = declaration.indexOf(':');
                // Requiring colon > 0 skips pieces that have no colon or an empty name; everything
                // after the first colon is the value, so "src: url(a:b)" keeps "url(a:b)".
                if (colon > 0) {
                    style.setProperty(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
            add(style);
        }
    }

    /**
     * Returns the style with exactly that selector, or null.
     */
    public Style findStyle(String selector) {
        for (Style style : this) {
            if (style.getSelector().equals(selector)) {
                return style;
            }
        }
        return null;
    }
}
