/*
 * Chooses how note callers are shown; Settings.getCallerStyle picks a constant by its exact name.
 */
package org.renvaren.app.lib.bible.config;

/**
 * How footnote and cross-reference callers are shown: as written in the text (DEFAULT), as
 * letters by note index (ABC), or as the configured caller symbol (CUSTOM_SYMBOL).
 */
public enum SymbolStyle {
    DEFAULT,
    ABC,
    CUSTOM_SYMBOL
}
