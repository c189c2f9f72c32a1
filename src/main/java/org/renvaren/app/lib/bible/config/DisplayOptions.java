/*
 * A Properties table of string options whose getOption turns a missing key into an empty string,
 * so callers can parse or compare the value without a null check.
 */
package org.renvaren.app.lib.bible.config;

import java.util.Properties;

/**
 * The reader's display choices by key; a caller changes one with setProperty.
 */
public class DisplayOptions extends Properties {

    /**
     * Gives "" for a key that is not set.
     */
    public String getOption(String key) {
        return getProperty(key, "");
    }
}
