/*
 * Holds a pattern and its replacement text exactly as given; nothing is compiled or checked here.
 */
package org.renvaren.app.lib.common.style;

/**
 * A regular expression and what replaces its matches, in Matcher's replacement syntax.
 */
public class Replacement {

    private String pattern;
    private String replacement;

    public Replacement(String pattern, String replacement) {
        this.pattern = pattern;
        this.replacement = replacement;
    }

    public String getPattern() {
        return pattern;
    }

    public String getReplacement() {
        return replacement;
    }
}
