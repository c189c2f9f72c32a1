/*
 * A LinkedHashMap from CSS property names to values, kept in the order names are first set so that
 * output is stable. Setting a name again replaces its value but keeps its place, and toCssString
 * writes every pair followed by "; ".
 */
package org.renvaren.app.lib.common.style;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CSS properties by name, kept in the order they are first set.
 */
public class StyleDeclaration extends LinkedHashMap<String, String> {

    public StyleDeclaration() {
    }

    /**
     * Copies the properties, so changes to the copy leave the source alone.
     */
    public StyleDeclaration(StyleDeclaration declarations) {
        super(declarations);
    }

    /**
     * Null when the property is not set.
     */
    public String getProperty(String name) {
        return get(name);
    }

    public void setProperty(String name, String value) {
        put(name, value);
    }

    /**
     * "name: value; " pairs, usable in a style attribute.
     */
    public String toCssString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            // For a single padding-left of 2em this gives "padding-left: 2em; " with a trailing
            // space, and an empty map gives an empty string.
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("; ");
        }
        return sb.toString();
    }
}
